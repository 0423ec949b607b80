/*
 * A GeckoLib renderer for the Genesis block that draws the model in two passes. Faces textured
 * from the left half of the texture go out as they are built. Faces from the right half are
 * collected and then drawn farthest first into a separate render type that uses the same texture.
 * Before the model, and only when the block is the station GenesisClientState tracks,
 * GenesisTankRenderer draws the tanks turned to the block's facing. The per-call state in
 * transparentQuads and renderingBabyDoor is cleared or restored around every call.
 */
package fr.ralrovio.mod.client.genesis;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.GenesisBlock;
import fr.ralrovio.mod.common.block.entity.GenesisBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5614;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public final class GenesisBlockRenderer extends GeoBlockRenderer<GenesisBlockEntity> {
    private static final class_2960 TEXTURE = RalrovioCommon.getIdentifier("textures/block/genesis.png");

    /**
     * The render type for deferred faces; it binds the Genesis texture directly, so replayed quads
     * sample the same image as the model pass.
     */
    private static final class_1921 TRANSPARENT = class_1921.method_24049(
            "ralrovio_genesis_glass_and_fluid",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            65536,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29407)
                    .method_34577(new class_4668.class_4683(TEXTURE, false, false))
                    .method_23615(class_4668.field_21370)
                    .method_23603(class_4668.field_21344)
                    .method_23608(class_4668.field_21383)
                    .method_23611(class_4668.field_21385)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    private final GenesisTankRenderer tanks = new GenesisTankRenderer();
    /**
     * This list is filled by createVerticesOfQuad during the model pass and drained right after it
     * in method_3569.
     */
    private final List<TransparentQuad> transparentQuads = new ArrayList<>();
    /**
     * True only while the cubes of the bone named baby_front_door are emitted;
     * createVerticesOfQuad reads it to add back faces.
     */
    private boolean renderingBabyDoor;

    public GenesisBlockRenderer(class_5614.class_5615 context) {
        super(new Model());
    }

    @Override
    public void method_3569(
            GenesisBlockEntity genesis,
            float partialTick,
            class_4587 poseStack,
            class_4597 bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        // Clearing first drops anything left over if an earlier call was aborted.
        transparentQuads.clear();
        // visualPhase is refreshed from the client state on every frame before the tanks or the
        // model are drawn.
        genesis.visualPhase = GenesisClientState.phase(genesis.method_11016());
        if (GenesisClientState.isStation(genesis.method_11016())) {
            poseStack.method_22903();
            try {
                // Moving to the horizontal centre first makes rotateBlock turn the tanks around
                // the block's vertical middle axis, not its corner.
                poseStack.method_22904(0.5D, 0.0D, 0.5D);
                rotateBlock(genesis.method_11010().method_11654(GenesisBlock.FACING), poseStack);
                tanks.render(GenesisClientState.state, genesis.visualPhase, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
            } finally {
                poseStack.method_22909();
            }
        }

        try {
            super.method_3569(genesis, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
            // Draw the deferred see-through faces back to front
            transparentQuads.sort(Comparator.comparingDouble(TransparentQuad::distanceSquared).reversed());
            class_4588 transparentBuffer = bufferSource.getBuffer(TRANSPARENT);
            for (TransparentQuad quad : transparentQuads) {
                // Calling super skips this class's override; going through it would add the same
                // faces to the list being iterated.
                super.createVerticesOfQuad(
                        quad.quad(),
                        quad.transform(),
                        quad.normal(),
                        transparentBuffer,
                        quad.light(),
                        quad.overlay(),
                        quad.colour()
                );
            }
        } finally {
            // Cleared in finally, so stored quads and transforms are never carried over to the
            // next block, even after an exception.
            transparentQuads.clear();
        }
    }

    @Override
    public void renderCubesOfBone(
            class_4587 poseStack,
            GeoBone bone,
            class_4588 buffer,
            int packedLight,
            int packedOverlay,
            int colour
    ) {
        // Saving and restoring the previous value keeps the flag correct when renderCubesOfBone is
        // entered again from inside the super call.
        boolean previousBabyDoor = renderingBabyDoor;
        renderingBabyDoor = "baby_front_door".equals(bone.getName());
        try {
            super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        } finally {
            renderingBabyDoor = previousBabyDoor;
        }
    }

    @Override
    public void createVerticesOfQuad(
            GeoQuad quad,
            Matrix4f transform,
            Vector3f normal,
            class_4588 buffer,
            int packedLight,
            int packedOverlay,
            int colour
    ) {
        // Faces mapped to the right half of the texture are see-through and get drawn later, sorted
        float uv = 0.0F;
        // Average U over the vertices. Example: U values 0.5, 0.75, 0.5, 0.75 average to 0.625,
        // which is not below 0.5, so the face is deferred.
        for (GeoVertex vertex : quad.vertices()) {
            uv += vertex.texU();
        }
        if (uv / quad.vertices().length < 0.5F) {
            super.createVerticesOfQuad(quad, transform, normal, buffer, packedLight, packedOverlay, colour);
            return;
        }

        // The face centre is the mean of its vertex positions, moved by the current transform; its
        // squared length becomes the sort key.
        Vector3f center = new Vector3f();
        for (GeoVertex vertex : quad.vertices()) {
            center.add(vertex.position());
        }
        center.div(quad.vertices().length);
        transform.transformPosition(center);
        transparentQuads.add(new TransparentQuad(
                quad,
                transform,
                normal,
                packedLight,
                packedOverlay,
                colour,
                center.lengthSquared()
        ));
        if (renderingBabyDoor) {
            // The door is visible from both sides, so also queue the reversed face
            GeoVertex[] vertices = quad.vertices();
            // Reversing the vertex order flips the winding so the face shows from the other side.
            // The normal and direction are flipped to match. The back face reuses the front face's
            // sort distance.
            GeoVertex[] reversed = new GeoVertex[vertices.length];
            for (int i = 0; i < vertices.length; i++) {
                reversed[i] = vertices[vertices.length - 1 - i];
            }
            GeoQuad backSide = new GeoQuad(
                    reversed,
                    new Vector3f(quad.normal()).negate(),
                    quad.direction().method_10153()
            );
            transparentQuads.add(new TransparentQuad(
                    backSide,
                    transform,
                    new Vector3f(normal).negate(),
                    packedLight,
                    packedOverlay,
                    colour,
                    center.lengthSquared()
            ));
        }
    }

    /**
     * Everything needed to replay one face after the model pass.
     */
    private record TransparentQuad(
            GeoQuad quad,
            Matrix4f transform,
            Vector3f normal,
            int light,
            int overlay,
            int colour,
            float distanceSquared
    ) {
    }

    @Override
    public boolean method_3563(GenesisBlockEntity genesis) {
        return true;
    }

    /**
     * The model uses the same fixed resources for every Genesis block entity; getRenderType only
     * sets the type for the normal, non-deferred faces.
     */
    private static final class Model extends GeoModel<GenesisBlockEntity> {
        @Override
        public class_2960 getModelResource(GenesisBlockEntity genesis) {
            return RalrovioCommon.getIdentifier("geo/block/genesis.geo.json");
        }

        @Override
        public class_2960 getTextureResource(GenesisBlockEntity genesis) {
            return TEXTURE;
        }

        @Override
        public class_2960 getAnimationResource(GenesisBlockEntity genesis) {
            return RalrovioCommon.getIdentifier("animations/block/genesis.animation.json");
        }

        @Override
        public class_1921 getRenderType(GenesisBlockEntity genesis, class_2960 texture) {
            return class_1921.method_23578(texture);
        }
    }
}
