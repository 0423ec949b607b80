/*
 * Draws a Halloween aura cosmetic around a player: three voxel skulls with chattering jaws orbit
 * the player, surrounded by mist, rising puffs, ghosts, bats, trailing wakes, eye halos and
 * sparks. render derives one Pose per skull from the elapsed time and draws the skull meshes on a
 * textured entity layer. It then draws sprites and glow geometry on two full-bright layers of its
 * own. Every frame is a pure function of elapsed seconds and seeded hashes, so no state is kept
 * between calls. The skull meshes are built once at class load, and HINGE is declared before them
 * because building the jaw mesh reads it.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class PlayerHalloweenAuraRenderer {
    private static final float TAU = (float) (Math.PI * 2.0D);
    /**
     * A 128x64 atlas; every Region and swatch position below is given in its pixels.
     */
    private static final class_2960 ATLAS = class_2960.method_60655("ralrovio", "textures/cosmetic/aura/halloween.png");
    private static final float ATLAS_WIDTH = 128.0F;
    private static final float ATLAS_HEIGHT = 64.0F;
    /**
     * Each region is the first animation frame, and later frames sit side by side to the right,
     * one region width apart; for example GHOST frame 3 starts at x = 64 + 3 * 10 = 94.
     */
    private static final Region MIST = new Region(0, 0, 16, 16);
    private static final Region PUFF = new Region(0, 16, 16, 16);
    private static final Region GHOST = new Region(64, 16, 10, 12);
    private static final Region BAT = new Region(0, 32, 16, 8);

    /**
     * Swatch indices pick a 2-pixel column in atlas row 33 starting at x = 64; faces() samples the
     * middle of it, so CAVITY reads u = (64 + 3 * 2 + 1) / 128 = 71 / 128.
     */
    private static final int BONE = 0;
    private static final int CRACK = 1;
    private static final int TOOTH = 2;
    private static final int CAVITY = 3;
    private static final int EYE = 4;
    private static final int SOCKET = 5;
    private static final int SKULLS = 3;

    /**
     * Size of one voxel in blocks, so the 7-voxel-wide skull is about 0.26 blocks across.
     */
    private static final float VOXEL = 0.037F;
    /**
     * Radians per second along the orbit, so one lap takes about 6.6 seconds.
     */
    private static final double ORBIT_SPEED = 0.95D;
    /**
     * The wake trails 16 * 0.035 = 0.56 seconds of past orbit, starting 0.06 seconds behind the
     * skull.
     */
    private static final int WAKE_SEGMENTS = 16;
    private static final double WAKE_STEP = 0.035D;
    private static final int MIN_BLOCK_LIGHT = 6;
    /**
     * The six face-neighbour offsets; mesh() tests each one to decide which voxel faces are
     * exposed.
     */
    private static final int[][] DIRECTIONS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    /**
     * Jaw pivot in skull-local space; local(3.5, 2, 4.5) gives (0, -2 * VOXEL, VOXEL), centred
     * across the skull at the bottom of the cranium rows.
     */
    private static final Vector3f HINGE = local(3.5F, 2.0F, 4.5F);
    /**
     * Both meshes are immutable lists built once and shared by every skull and every frame.
     */
    private static final List<Face> CRANIUM = mesh(false);
    private static final List<Face> JAW = mesh(true);

    private PlayerHalloweenAuraRenderer() {
    }

    static boolean supports(PlayerCosmetic cosmetic) {
        return cosmetic == PlayerCosmetic.HALLOWEEN_AURA;
    }

    /**
     * Takes the rotation held in the current pose matrix and inverts it, so quads rotated by the
     * result cancel out the model rotation. In world rendering the camera's rotation is composed
     * on top so that billboards face the viewer. In preview mode a half turn about X is applied
     * instead of the camera rotation.
     */
    static Quaternionf facing(class_4587 matrices, boolean preview) {
        Quaternionf rotation = matrices.method_23760().method_23761().getUnnormalizedRotation(new Quaternionf()).invert();
        if (preview) {
            return rotation.rotateX((float) Math.PI);
        }
        return rotation.mul(class_310.method_1551().field_1773.method_19418().method_23767());
    }

    /**
     * Expects ticks as game ticks (20 per second) and a facing quaternion from facing(). The poses
     * are computed once and used for both the skull meshes and the eye halos, so the halos stay on
     * the skulls.
     */
    static void render(class_4587 matrices, class_4597 consumers, double ticks, boolean grounded,
                       Quaternionf facing, int light) {
        double seconds = ticks / 20.0D;
        Pose[] poses = new Pose[SKULLS];
        for (int skull = 0; skull < SKULLS; skull++) {
            poses[skull] = pose(skull, seconds);
        }

        // Skulls take the entity's light, with block light floored so they stay visible in the dark.
        class_4588 bone = consumers.getBuffer(class_1921.method_23578(ATLAS));
        // Block light and sky light are unpacked, and the block part is raised to at least 6
        // before repacking; for example block 2 with sky 15 becomes block 6 with sky 15, while
        // block 12 is left unchanged.
        int boneLight = class_765.method_23687(
                Math.max(MIN_BLOCK_LIGHT, class_765.method_24186(light)),
                class_765.method_24187(light));
        for (Pose pose : poses) {
            skull(matrices, bone, pose, boneLight);
        }

        // Sprites and glow effects are drawn full-bright on their own layers.
        class_4587.class_4665 entry = matrices.method_23760();
        class_4588 sprites = consumers.getBuffer(Materials.SPRITES);
        // The mist layer sits just above the feet, so it is drawn only while the player is
        // grounded.
        if (grounded) {
            mist(entry, sprites, seconds);
        }
        puffs(entry, sprites, seconds, facing);
        ghosts(entry, sprites, seconds, facing);
        bats(entry, sprites, seconds, facing);
        // The glow layer takes position and colour only, which is all glow() writes for each
        // vertex.
        class_4588 glow = consumers.getBuffer(Materials.GLOW);
        for (int skull = 0; skull < SKULLS; skull++) {
            // Wake, mote and halo points are already in player-local space, so the unpushed entry
            // matrix is used directly.
            wake(entry.method_23761(), glow, skull, seconds);
        }
        for (Pose pose : poses) {
            eyes(matrices, glow, pose, seconds);
        }
        motes(entry.method_23761(), glow, seconds);
    }

    // Render layers for the textured sprites and the untextured glow.
    private static final class Materials {
        static final class_1921 SPRITES = class_1921.method_24049("ralrovio_halloween_sprites",
                class_290.field_1580, class_293.class_5596.field_27382, 4096, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29407)
                        .method_34577(new class_4668.class_4683(ATLAS, false, false))
                        .method_23615(class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23608(class_4668.field_21383)
                        .method_23611(class_4668.field_21385)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
        static final class_1921 GLOW = class_1921.method_24049("ralrovio_halloween_glow",
                class_290.field_1576, class_293.class_5596.field_27382, 4096, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29429)
                        .method_23615(class_4668.field_21367)
                        .method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    /**
     * Pixel rectangle of the first frame of a sprite strip in the atlas.
     */
    private record Region(int x, int y, int width, int height) {
    }

    /**
     * Four corners in skull-local blocks (already offset by the pivot for the jaw), a swatch
     * index, and a grey multiplier that bakes in directional shading.
     */
    private record Face(Vector3f[] corners, int swatch, float shade) {
    }

    /**
     * Centre in player-local blocks, orientation, jaw opening in radians, and cackle strength in
     * 0..1.
     */
    private record Pose(Vector3f center, Quaternionf rotation, float jaw, float cackle) {
    }

    // Position of a skull on its wobbling orbit around the player.
    private static Vector3f orbit(int skull, double seconds) {
        // Spaces the skulls a third of a turn apart, so skull 1 starts 2π/3 radians ahead of skull
        // 0.
        double phase = skull * TAU / SKULLS;
        double theta = seconds * ORBIT_SPEED + phase;
        // The main bob is phased by theta minus 0.4 per second, so it runs at 0.55 rad/s and the
        // high points drift around the orbit. The height stays within 1.22 ± 0.245 blocks.
        float y = 1.22F + 0.2F * (float) Math.sin(theta - seconds * 0.4D) + 0.045F * (float) Math.sin(seconds * 2.3D + skull * 2.1D);
        // The radius breathes between 0.69 and 0.79, so the skull is never at the axis and later
        // normalisations of its horizontal position stay defined.
        float amplitude = 0.74F + 0.05F * (float) Math.sin(seconds * 1.1D + skull * 1.7D);
        return polar(theta, amplitude, y);
    }

    // Cackle strength (0..1): a one-second pulse every 3.3 seconds, offset per skull.
    private static float cackle(int skull, double seconds) {
        double period = 3.3D;
        double t = seconds + skull * 1.1D;
        // A floored modulo that keeps within in [0, 3.3) even for negative t. For skull 1 at 2.5
        // seconds, t = 3.6, within = 0.3 and the result is sin(0.3π) ≈ 0.81. At 5 seconds, within
        // = 2.8 and the result is 0.
        double within = t - Math.floor(t / period) * period;
        return within < 1.0D ? (float) Math.sin(Math.PI * within) : 0.0F;
    }

    private static Pose pose(int skull, double seconds) {
        float cackle = cackle(skull, seconds);
        // The skulls bob and chatter while cackling.
        float chatter = Math.abs((float) Math.sin(seconds * 17.0D + skull * 1.3D));
        Vector3f center = orbit(skull, seconds)
                .add(0.0F, cackle * chatter * 0.025F, 0.0F)
                ;
        // Travel direction -> tangent (ahead in time minus the point just behind).
        Vector3f ahead = orbit(skull, seconds + 0.02D);
        Vector3f behind = orbit(skull, seconds - 0.02D);
        Vector3f tangent = new Vector3f(ahead.x - behind.x, 0.0F, ahead.z - behind.z).normalize();

        // Gaze: mostly along the flight path, turned partly outward by a swinging angle.
        Vector3f outward = new Vector3f(center.x, 0.0F, center.z).normalize();
        // glance swings between 0.37 and 0.87 radians away from the path toward the outside of the
        // orbit.
        float glance = 0.62F + 0.25F * (float) Math.sin(seconds * 0.9D + skull * 2.1D);
        Vector3f look = tangent.mul((float) Math.cos(glance)).add(outward.mul((float) Math.sin(glance)));
        // The skull's face points along -Z, and this yaw makes rotateY carry -Z exactly onto the
        // horizontal look direction.
        float yaw = (float) Math.atan2(-look.x, -look.z);
        float nod = 0.09F * (float) Math.sin(seconds * 2.3D + skull * 2.1D + 1.0D) + cackle * 0.32F;
        float bank = 0.14F + 0.07F * (float) Math.sin(seconds * 1.7D + skull);
        // Applied yaw first, then bank, then nod, so the nod tips the head about its own sideways
        // axis after it has been turned and banked.
        Quaternionf rotation = new Quaternionf().rotateY(yaw).rotateZ(bank).rotateX(nod);
        float idle = 0.05F * (0.5F + 0.5F * (float) Math.sin(seconds * 1.9D + skull * 2.0D));
        // The jaw chatters open while cackling and idles otherwise.
        float jaw = cackle * (0.2F + 0.8F * chatter) * 0.5F + (1.0F - cackle) * idle;
        return new Pose(center, rotation, jaw, cackle);
    }

    /**
     * The pop in the finally block keeps the caller's matrix stack balanced even if drawing
     * throws.
     */
    private static void skull(class_4587 matrices, class_4588 buffer, Pose pose, int light) {
        matrices.method_22903();
        try {
            matrices.method_46416(pose.center.x, pose.center.y, pose.center.z);
            matrices.method_22907(pose.rotation);
            faces(matrices.method_23760(), buffer, CRANIUM, light);
            // The jaw mesh is stored relative to HINGE, so after this translation the rotation
            // swings it around the hinge rather than the skull centre.
            matrices.method_46416(HINGE.x, HINGE.y, HINGE.z);
            // A negative X rotation lowers the front (-Z side) of the jaw, opening the mouth.
            matrices.method_22907(new Quaternionf().rotateX(-pose.jaw));
            faces(matrices.method_23760(), buffer, JAW, light);
        } finally {
            matrices.method_22909();
        }
    }

    private static void faces(class_4587.class_4665 entry, class_4588 buffer, List<Face> faces, int light) {
        for (Face face : faces) {
            boolean glowing = face.swatch == EYE || face.swatch == SOCKET;
            // Eye and socket faces are drawn full-bright.
            int faceLight = glowing ? 15728880 : light;
            // Every face samples a single texel centre of its swatch column, so the texture acts
            // as a colour palette and shade darkens it per direction. For example TOOTH reads u =
            // 69 / 128.
            float u = (64 + face.swatch * 2 + 1) / ATLAS_WIDTH;
            float v = 33.0F / ATLAS_HEIGHT;
            for (Vector3f corner : face.corners) {
                // The normal is fixed pointing up, so shading comes only from the baked shade grey
                // and not from the face direction.
                buffer.method_61032(entry, corner).method_22915(face.shade, face.shade, face.shade, 1.0F)
                        .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(faceLight).method_60831(entry, 0.0F, 1.0F, 0.0F);
            }
        }
    }

    // Voxel shape of the cranium, leaving out the eye sockets and the nose.
    private static boolean cranium(int x, int y, int z) {
        // The cranium occupies x 0..6, y 2..7, z 0..6. The socket and nose voxels are left empty
        // so the faces bordering them get emitted and tinted.
        if (x < 0 || x > 6 || y < 2 || y > 7 || z < 0 || z > 6 || socket(x, y, z) || nose(x, y, z)) {
            return false;
        }
        boolean side = x == 0 || x == 6;
        boolean end = z == 0 || z == 6;
        return switch (y) {
            // The top row drops its outer edge and the four inset corners, rounding the crown.
            case 7 -> !side && !end && !((x == 1 || x == 5) && (z == 1 || z == 5));
            case 6 -> !side || !end;
            case 5, 4 -> !side || z != 6;
            case 3 -> !side || z < 5;
            // Only row 2 reaches this case. At the front it keeps x = 1, 3 and 5 as upper teeth,
            // and further back only the interior up to z = 4.
            default -> z == 0 ? x % 2 == 1 : !side && z <= 4;
        };
    }

    // Voxel shape of the lower jaw.
    private static boolean jaw(int x, int y, int z) {
        // The jaw occupies x 1..5, y 0..1, z 0..4.
        if (x < 1 || x > 5 || y < 0 || y > 1 || z < 0 || z > 4) {
            return false;
        }
        if (z == 0) {
            // The front row has lower teeth at x = 2 and 4 on top and a chin of x 2..4 below.
            return y == 1 ? x == 2 || x == 4 : x >= 2 && x <= 4;
        }
        return y == 1 || z < 4;
    }

    private static boolean socket(int x, int y, int z) {
        // Two 2x2 holes two voxels deep, at x 1..2 and 4..5 and rows 4..5, split by the solid
        // column x = 3.
        return (y == 4 || y == 5) && z >= 0 && z <= 1 && x >= 1 && x <= 5 && x != 3;
    }

    private static boolean nose(int x, int y, int z) {
        return x == 3 && y == 3 && z == 0;
    }

    private static boolean recessed(int x, int y, int z) {
        // Front cells of rows 1 and 2 count as mouth, so faces bordering them are darkened as
        // cavity.
        boolean mouth = z == 0 && (y == 1 || y == 2) && x >= 1 && x <= 5;
        return socket(x, y, z) || nose(x, y, z) || mouth;
    }

    private static boolean crack(int x, int y, int z) {
        return x == 4 && y == 6 && z == 0 || x == 4 && y == 7 && z == 1 || x == 3 && y == 7 && (z == 2 || z == 3);
    }

    /**
     * Each solid voxel emits a face only toward an empty neighbour, so hidden inner faces are
     * culled. The 7x8x7 loop covers the bounds of both shapes.
     */
    private static List<Face> mesh(boolean jaw) {
        List<Face> faces = new ArrayList<>();
        Vector3f pivot = jaw ? HINGE : new Vector3f();
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 8; y++) {
                for (int z = 0; z < 7; z++) {
                    if (!(jaw ? jaw(x, y, z) : cranium(x, y, z))) {
                        continue;
                    }
                    // Front voxels in the mouth rows use the tooth swatch on every face.
                    boolean tooth = z == 0 && (y == 1 || y == 2);
                    for (int[] direction : DIRECTIONS) {
                        int nx = x + direction[0];
                        int ny = y + direction[1];
                        int nz = z + direction[2];
                        if (jaw ? jaw(nx, ny, nz) : cranium(nx, ny, nz)) {
                            continue;
                        }
                        // Vertical faces that look into the gap between the skull parts (row 1 for
                        // the cranium, row 2 for the jaw) are treated as the inside of the mouth.
                        boolean mouth = direction[1] != 0 && ny == (jaw ? 2 : 1);
                        // Tooth takes precedence, then socket walls, then cavity, then crack, then
                        // bone. The back wall of a socket faces -Z and becomes the full-bright EYE
                        // swatch, while the other socket walls become SOCKET.
                        int swatch = tooth ? TOOTH
                                : socket(nx, ny, nz) ? (direction[2] < 0 ? EYE : SOCKET)
                                : mouth || recessed(nx, ny, nz) ? CAVITY
                                : crack(x, y, z) ? CRACK : BONE;
                        faces.add(new Face(corners(x, y, z, direction, pivot),
                                swatch, swatch == EYE ? 1.0F : shade(direction)));
                    }
                }
            }
        }
        // Frozen as an immutable list because both meshes are shared static state.
        return List.copyOf(faces);
    }

    private static float shade(int[] direction) {
        // Top faces are brightest at 1.0, bottoms 0.55, left and right sides 0.76, fronts 0.92 and
        // backs 0.84.
        return direction[1] > 0 ? 1.0F : direction[1] < 0 ? 0.55F : direction[0] != 0 ? 0.76F : direction[2] < 0 ? 0.92F : 0.84F;
    }

    private static Vector3f[] corners(int x, int y, int z, int[] direction, Vector3f pivot) {
        // axis is the face normal, and a and b are the other two axes taken cyclically, giving
        // every face the same corner order within its plane.
        int axis = direction[0] != 0 ? 0 : direction[1] != 0 ? 1 : 2;
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        float[] origin = {x, y, z};
        // A face on the positive side lies on the voxel's far plane, so the origin moves one unit
        // along the normal.
        if (direction[axis] > 0) {
            origin[axis] += 1.0F;
        }
        float[][] steps = {{0.0F, 0.0F}, {1.0F, 0.0F}, {1.0F, 1.0F}, {0.0F, 1.0F}};
        Vector3f[] corners = new Vector3f[4];
        // For a front face at voxel (2, 3, 0) the corners are (2, 3, 0), (3, 3, 0), (3, 4, 0) and
        // (2, 4, 0) in grid units before conversion.
        for (int corner = 0; corner < 4; corner++) {
            float[] point = origin.clone();
            point[a] += steps[corner][0];
            point[b] += steps[corner][1];
            corners[corner] = local(point[0], point[1], point[2]).sub(pivot);
        }
        return corners;
    }

    private static Vector3f local(float x, float y, float z) {
        // Centres the grid on (3.5, 4, 3.5) and scales to blocks, so local(3.5, 4, 3.5) is the
        // origin.
        return new Vector3f((x - 3.5F) * VOXEL, (y - 4.0F) * VOXEL, (z - 3.5F) * VOXEL);
    }

    // Two counter-rotating layers of mist around the feet, each cycling an 8-frame sheet.
    private static void mist(class_4587.class_4665 entry, class_4588 buffer, double seconds) {
        float[] u = {0.0F, 1.0F, 1.0F, 0.0F};
        float[] v = {0.0F, 0.0F, 1.0F, 1.0F};
        for (int layer = 0; layer < 2; layer++) {
            boolean bed = layer == 0;
            double spin = seconds * (bed ? 0.16D : -0.23D) + layer * 0.9D;
            // The corners sit at half-diagonal reach, so multiplying by √2 gives the square a
            // half-side of 0.95 or 0.76 blocks.
            float reach = (bed ? 0.95F : 0.76F) * (float) Math.sqrt(2.0D);
            // The bed layer advances 4 frames per second and the upper layer 5, offset by 3.
            // floorMod keeps the frame in 0..7, which fits the atlas width because 8 * 16 = 128.
            int frame = Math.floorMod((int) Math.floor(seconds * (bed ? 4 : 5)) + layer * 3, 8);
            for (int corner = 0; corner < 4; corner++) {
                Vector3f point = polar(spin + corner * TAU / 4.0F, reach, bed ? 0.012F : 0.05F);
                sprite(entry, buffer, point, MIST, frame, u[corner], v[corner],
                        bed ? 0.34F : 0.6F, bed ? 0.22F : 0.5F, bed ? 0.5F : 0.78F, bed ? 0.85F : 0.5F);
            }
        }
    }

    // Wispy puffs drifting upward and outward: each one respawns from a seeded
    // hash, with a life of 2.6-3.3s, offset so the waves overlap.
    private static void puffs(class_4587.class_4665 entry, class_4588 buffer, double seconds, Quaternionf facing) {
        for (int puff = 0; puff < 9; puff++) {
            // Each puff has its own period of 2.6 to 3.3 seconds, from noise in [0, 1). The
            // golden-ratio offset staggers the puffs so their respawns do not line up.
            double clock = seconds / (2.6D + noise(puff + 41) * 0.7D) + puff * 0.61803398875D;
            long cycle = (long) Math.floor(clock);
            float age = (float) (clock - cycle);
            // The seed mixes cycle and puff index, so each respawn draws a new angle and frame,
            // which then stay fixed for that whole life.
            long seed = cycle * 389L + puff * 53L;
            float angle = puff * TAU / 9.0F + (noise(seed) - 0.5F) * 0.7F + age * 0.35F;
            float size = 0.12F + age * 0.14F;
            // Fades in over the first 20% of life and out from 45% to the end, peaking at 0.42.
            float alpha = smooth(0.0F, 0.2F, age) * (1.0F - smooth(0.45F, 1.0F, age)) * 0.42F;
            Vector3f center = polar(angle, 0.28F + age * 0.68F, 0.07F + age * 0.2F);
            billboard(entry, buffer, facing, center, size, size * 0.8F, PUFF,
                    (int) (noise(seed + 1) * 4.0F), 0.66F, 0.56F, 0.84F, alpha);
        }
    }

    // Three ghosts rising in a swaying spiral, each starting at a new seeded angle every cycle.
    private static void ghosts(class_4587.class_4665 entry, class_4588 buffer, double seconds, Quaternionf facing) {
        for (int phantom = 0; phantom < 3; phantom++) {
            // A 3.4-second cycle with the ghosts a third of a cycle apart. Over each life a ghost
            // climbs from 0.18 to 2.13 blocks.
            double clock = seconds / 3.4D + phantom / 3.0D;
            long cycle = (long) Math.floor(clock);
            float age = (float) (clock - cycle);
            float angle = noise(cycle * 7919L + phantom * 131L) * TAU + age * 1.7F;
            float sway = 0.07F * (float) Math.sin(age * 14.0F + phantom);
            // The sway is added along the perpendicular direction (angle + π/2) at zero height, so
            // it wobbles sideways without changing the height.
            Vector3f center = polar(angle, 0.5F + age * 0.3F, 0.18F + age * 1.95F)
                    .add(polar(angle + 1.5707964F, sway, 0.0F));
            float grow = 0.6F + 0.4F * smooth(0.0F, 0.25F, age);
            float alpha = smooth(0.0F, 0.15F, age) * (1.0F - smooth(0.7F, 1.0F, age)) * 0.78F;
            // Four frames at 7 per second, and the ghosts are two frames apart.
            int frame = Math.floorMod((int) Math.floor(seconds * 7.0D) + phantom * 2, 4);
            billboard(entry, buffer, facing, center, 0.11F * grow, 0.132F * grow, GHOST, frame,
                    0.88F, 1.0F, 0.93F, alpha);
        }
    }

    // Two bats circling above the player in opposite directions, flapping fast.
    private static void bats(class_4587.class_4665 entry, class_4588 buffer, double seconds, Quaternionf facing) {
        for (int bat = 0; bat < 2; bat++) {
            float direction = bat == 0 ? 1.0F : -1.0F;
            double angle = seconds * (1.45D + bat * 0.35D) * direction + bat * Math.PI;
            float radius = 0.92F + 0.17F * (float) Math.sin(seconds * 2.2D + bat * 2.0D);
            int frame = Math.floorMod((int) Math.floor(seconds * 14.0D) + bat * 2, 4);
            // The frame also drives the height, so the body lifts on frame 2 and dips on frame 0
            // in time with the wing beat.
            float flap = frame == 2 ? 0.025F : frame == 0 ? -0.015F : 0.0F;
            float height = 1.98F + 0.16F * (float) Math.sin(seconds * 3.1D + bat * 1.3D)
                    + 0.05F * (float) Math.sin(seconds * 7.7D + bat) + flap;
            Vector3f center = polar(angle, radius, height);
            billboard(entry, buffer, facing, center, 0.17F, 0.085F, BAT, frame, 1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void billboard(class_4587.class_4665 entry, class_4588 buffer, Quaternionf facing, Vector3f center,
                                  float halfWidth, float halfHeight, Region region, int frame,
                                  float red, float green, float blue, float alpha) {
        // Nearly invisible sprites are skipped as a whole quad, so no partial quads reach the
        // buffer.
        if (alpha <= 0.004F) {
            return;
        }
        // Each row holds x and y in half-size units followed by the texture u and v; v = 1 at the
        // bottom so the sprite is drawn upright.
        float[][] corners = {
                {-1.0F, -1.0F, 0.0F, 1.0F}, {-1.0F, 1.0F, 0.0F, 0.0F},
                {1.0F, 1.0F, 1.0F, 0.0F}, {1.0F, -1.0F, 1.0F, 1.0F}
        };
        for (float[] corner : corners) {
            Vector3f point = new Vector3f(corner[0] * halfWidth, corner[1] * halfHeight, 0.0F)
                    .rotate(facing)
                    .add(center);
            sprite(entry, buffer, point, region, frame, corner[2], corner[3], red, green, blue, alpha);
        }
    }

    private static void sprite(class_4587.class_4665 entry, class_4588 buffer, Vector3f point, Region region,
                               int frame, float u, float v, float red, float green, float blue, float alpha) {
        // The frame shifts u by whole region widths. A 0.02-pixel inset on every edge keeps
        // sampling from bleeding into the neighbouring frame; for example GHOST frame 1 at u = 0
        // reads (64 + 10 + 0.02) / 128.
        float atlasU = (region.x + frame * region.width + 0.02F + u * (region.width - 0.04F)) / ATLAS_WIDTH;
        float atlasV = (region.y + 0.02F + v * (region.height - 0.04F)) / ATLAS_HEIGHT;
        buffer.method_61032(entry, point).method_22915(red, green, blue, alpha)
                .method_22913(atlasU, atlasV).method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0.0F, 1.0F, 0.0F);
    }

    // Fading trail behind a skull, drawn as two crossed ribbons per segment.
    private static void wake(Matrix4f matrix, class_4588 buffer, int skull, double seconds) {
        // previous carries the end of each segment into the next one, so the ribbons form a
        // continuous strip.
        Vector3f previous = orbit(skull, seconds - 0.06D);
        for (int segment = 0; segment < WAKE_SEGMENTS; segment++) {
            float u0 = segment / (float) WAKE_SEGMENTS;
            float u1 = (segment + 1) / (float) WAKE_SEGMENTS;
            // Each segment steps further back in time along the same orbit. The ripple grows with
            // u1, so the tail waves while the head stays still.
            Vector3f next = orbit(skull, seconds - 0.06D - (segment + 1) * WAKE_STEP)
                    .add(0.0F, 0.022F * u1 * (float) Math.sin(u1 * 9.0F - seconds * 8.0D + skull), 0.0F);
            Vector3f radial = new Vector3f(next.x, 0.0F, next.z).normalize();
            // One vertical and one radial ribbon are crossed so the trail keeps some width from
            // any viewing angle.
            for (Vector3f across : new Vector3f[]{new Vector3f(0.0F, 1.0F, 0.0F), radial}) {
                ribbon(matrix, buffer, previous, next, across, u0, u1);
            }
            previous = next;
        }
    }

    private static void ribbon(Matrix4f matrix, class_4588 buffer, Vector3f start, Vector3f end,
                               Vector3f across, float u0, float u1) {
        // Width shrinks linearly and alpha quadratically to zero at the tail. The first segment
        // runs from alpha 0.34 to 0.34 * (15/16)² ≈ 0.30.
        float startWidth = 0.075F * (1.0F - u0);
        float endWidth = 0.075F * (1.0F - u1);
        float startAlpha = 0.34F * (1.0F - u0) * (1.0F - u0);
        float endAlpha = 0.34F * (1.0F - u1) * (1.0F - u1);
        // Each side is a quad whose inner edge on the path carries the alpha and whose outer edge
        // is transparent, giving the ribbon soft edges.
        for (int side = -1; side <= 1; side += 2) {
            wakeVertex(matrix, buffer, start, u0, startAlpha);
            wakeVertex(matrix, buffer, new Vector3f(across).mul(side * startWidth).add(start), u0, 0.0F);
            wakeVertex(matrix, buffer, new Vector3f(across).mul(side * endWidth).add(end), u1, 0.0F);
            wakeVertex(matrix, buffer, end, u1, endAlpha);
        }
    }

    private static void wakeVertex(Matrix4f matrix, class_4588 buffer, Vector3f point, float u, float alpha) {
        // The colour blends from (0.45, 1.0, 0.4) at the head to (0.6, 0.3, 0.9) at the tail.
        glow(matrix, buffer, point, 0.45F + 0.15F * u, 1.0F - 0.7F * u, 0.4F + 0.5F * u, alpha);
    }

    // Glowing halos in front of the eye sockets: a bright inner ring and a faint outer one.
    private static void eyes(class_4587 matrices, class_4588 buffer, Pose pose, double seconds) {
        matrices.method_22903();
        try {
            // Repeats the skull's translate and rotate, so the halos follow the same Pose as the
            // mesh drawn earlier.
            matrices.method_46416(pose.center.x, pose.center.y, pose.center.z);
            matrices.method_22907(pose.rotation);
            Matrix4f matrix = matrices.method_23760().method_23761();
            // The eyes flicker and burn brighter while cackling.
            float intensity = 0.38F + 0.1F * (float) Math.sin(seconds * 5.3D + pose.center.y * 9.0F) + pose.cackle * 0.32F;
            for (float socket : new float[]{2.0F, 5.0F}) {
                // Grid coordinates 2 and 5 are the centres of the two socket openings (x 1..3 and
                // 4..6), 5 is the middle of rows 4..6, and z = -0.25 sits just in front of the
                // face.
                Vector3f eye = local(socket, 5.0F, -0.25F);
                halo(matrix, buffer, eye, 0.0703F, intensity);
                halo(matrix, buffer, eye, 0.1332F, intensity * 0.3F);
            }
        } finally {
            matrices.method_22909();
        }
    }

    private static void halo(Matrix4f matrix, class_4588 buffer, Vector3f center, float radius, float alpha) {
        // Eight wedges, each written as a quad that repeats the centre vertex, so quad mode draws
        // a triangle fan. Alpha falls from the centre to zero at the rim.
        for (int step = 0; step < 8; step++) {
            float a = step * TAU / 8.0F;
            float b = (step + 1) * TAU / 8.0F;
            glow(matrix, buffer, center, 0.55F, 1.0F, 0.42F, alpha);
            glow(matrix, buffer, new Vector3f(center).add((float) Math.cos(a) * radius, (float) Math.sin(a) * radius, 0.0F), 0.55F, 1.0F, 0.42F, 0.0F);
            glow(matrix, buffer, new Vector3f(center).add((float) Math.cos(b) * radius, (float) Math.sin(b) * radius, 0.0F), 0.55F, 1.0F, 0.42F, 0.0F);
            glow(matrix, buffer, center, 0.55F, 1.0F, 0.42F, alpha);
        }
    }

    // Small sparks rising around the player on seeded paths and fading out.
    private static void motes(Matrix4f matrix, class_4588 buffer, double seconds) {
        for (int mote = 0; mote < 8; mote++) {
            // Works like puffs() with a period of 2.1 to 2.8 seconds. The per-mote angle step of
            // about 2.4 radians spreads the motes evenly around the player.
            double clock = seconds / (2.1D + noise(mote + 173) * 0.7D) + mote * 0.61803398875D;
            long cycle = (long) Math.floor(clock);
            float age = (float) (clock - cycle);
            long seed = cycle * 313L + mote * 71L;
            float angle = mote * 2.399963F + age * 0.8F + noise(seed + 3) * TAU;
            Vector3f center = polar(angle, 0.45F + noise(seed + 5) * 0.45F, 0.05F + age * (1.0F + noise(seed + 7) * 0.6F));
            // Fades in over the first 12% of life and out from 60%, peaking at 0.85.
            float alpha = smooth(0.0F, 0.12F, age) * (1.0F - smooth(0.6F, 1.0F, age)) * 0.85F;
            float size = 0.016F + noise(seed + 11) * 0.012F;
            // Each mote is two perpendicular upright diamonds (top, one side, bottom, other side)
            // so it reads from any direction.
            for (int plane = 0; plane < 2; plane++) {
                Vector3f across = new Vector3f((float) Math.cos(angle + plane * TAU / 4.0F), 0.0F, (float) Math.sin(angle + plane * TAU / 4.0F)).mul(size);
                glow(matrix, buffer, new Vector3f(center).add(0.0F, size * 1.6F, 0.0F), 0.6F, 1.0F, 0.5F, alpha);
                glow(matrix, buffer, new Vector3f(center).add(across), 0.6F, 1.0F, 0.5F, alpha);
                glow(matrix, buffer, new Vector3f(center).add(0.0F, -size * 1.6F, 0.0F), 0.6F, 1.0F, 0.5F, alpha);
                glow(matrix, buffer, new Vector3f(center).sub(across), 0.6F, 1.0F, 0.5F, alpha);
            }
        }
    }

    private static void glow(Matrix4f matrix, class_4588 buffer, Vector3f point, float red, float green, float blue, float alpha) {
        // Writes only position and colour, matching the GLOW layer's format.
        buffer.method_22918(matrix, point.x, point.y, point.z).method_22915(red, green, blue, alpha);
    }

    private static Vector3f polar(double angle, float radius, float y) {
        // The angle is measured from +X toward +Z in the horizontal plane, with y passed straight
        // through.
        return new Vector3f((float) (Math.cos(angle) * radius), y, (float) (Math.sin(angle) * radius));
    }

    private static float smooth(float from, float to, float value) {
        // Clamped smoothstep, so smooth(0, 0.2, 0.1) = 0.5. It divides by to - from, so the two
        // bounds must differ.
        float t = Math.clamp((value - from) / (to - from), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * A deterministic bit-mixing hash, so the same seed gives the same value on every frame and a
     * particle keeps its randomised traits for its whole life.
     */
    private static float noise(long seed) {
        seed = (seed ^ seed >>> 30) * -4658895280553007687L;
        seed = (seed ^ seed >>> 27) * -7723592293110705685L;
        seed ^= seed >>> 31;
        // Keeps the top 24 bits and divides by 2^24, so the result lies in [0, 1) and never
        // reaches 1.
        return (seed >>> 40) / 16777216.0F;
    }
}
