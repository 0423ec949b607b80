/*
 * Reads particle-effect JSON from the "bedrock/particles" resources and from define(), compiles
 * each effect lazily into an Effect, and simulates and draws its particles on the client. The
 * static maps form a registry that reload() rebuilds, and the generation counter forces cached
 * sprites to be looked up again. Each HordeSnow instance owns pooled Emitters and one fixed-size
 * set of parallel particle arrays. The call order is: play() queues an emitter, tick() merges and
 * updates the emitters (which spawn particles) and then advance() moves the particles, and
 * draw()/drawOver() turn the live particles into textured quads. draw() must run before flat(),
 * picture() or aligned(), because it sets the camera, the view basis and the atlas they read.
 */
package fr.ralrovio.mod.client.horde;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1044;
import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HordeSnow {

    private static final Logger LOGGER = LoggerFactory.getLogger("ralrovio/snow");

    /**
     * Hard cap on particle slots per instance; every per-particle array below and the free list
     * are sized to it, and limit() can only lower the usable share.
     */
    static final int CAPACITY = 12000;

    private static final float DRAW_DISTANCE = 72.0f;
    /**
     * Squared so drawPass can cull with a squared distance and skip a square root per particle: 72
     * * 72 = 5184.
     */
    private static final float DRAW_DISTANCE2 = DRAW_DISTANCE * DRAW_DISTANCE;

    /**
     * Upper bound in seconds on any particle's lifetime; spawn() cuts a max_lifetime of 10 down to
     * 2.5.
     */
    private static final float MAX_LIFE = 2.5f;
    /**
     * Seconds after which updateEmitter() finishes an emitter that is not held, whatever its own
     * lifetime says.
     */
    private static final float MAX_EMITTER_AGE = 4.0f;
    /**
     * Camera distance at or below which particles are skipped; drawPass tests its square, 6.25,
     * and fades linearly from here up to NEAR_CLEAR.
     */
    private static final float NEAR_GONE = 2.5f;
    private static final float NEAR_CLEAR = 4.5f;

    /**
     * Degrees-to-radians factor (pi / 180), used because rot[] and the picture angles are kept in
     * degrees.
     */
    private static final float RAD = 0.017453292f;
    /**
     * Two pi, a full turn in radians, used to pick random angles on spheres and discs.
     */
    private static final float TAU = 6.2831855f;

    /**
     * Raw JSON of every known effect keyed by identifier, holding both defined and resource
     * effects; entries that fail to compile are removed from it.
     */
    private static final Map<String, JsonObject> SOURCES = new HashMap<>();
    /**
     * Effects registered through define(); kept apart so reload() can put them back after clearing
     * SOURCES.
     */
    private static final Map<String, JsonObject> DEFINED = new HashMap<>();
    /**
     * Compiled effects keyed by qualified id, filled on first use by effect() and emptied on
     * reload so changed JSON is compiled again.
     */
    private static final Map<String, Effect> COMPILED = new HashMap<>();
    /**
     * Bumped on every reload; Effect.sprite() and resolve() compare it with their stored
     * generation to know that a cached sprite may be stale.
     */
    private static int generation;

    /**
     * Stores an effect given as a JSON string; the parse throws on malformed JSON or a non-object
     * root because nothing here catches it. Lookups go through qualified(), so an id with no colon
     * is only found under the "cobblemon:" prefix. A compiled copy already cached in COMPILED
     * under that key is not replaced.
     */
    static void define(String id, String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        DEFINED.put(id, root);
        SOURCES.put(id, root);
    }

    /**
     * Rebuilds the registry: clears the sources and compiled cache, bumps the generation, re-adds
     * defined effects, then scans resources. Because resources are put after DEFINED, a file
     * declaring the same identifier as a defined effect replaces it.
     */
    static void reload(class_3300 manager) {
        SOURCES.clear();
        COMPILED.clear();
        generation++;
        SOURCES.putAll(DEFINED);
        // Only resources whose path ends in ".particle.json" are visited; each is keyed by the
        // identifier inside the file, not by its path.
        manager.method_14488("bedrock/particles", path -> path.method_12832().endsWith(".particle.json"))
                .forEach((path, resource) -> {
                    // effects under /balls/ are not indexed
                    if (path.method_12832().contains("/balls/")) {
                        return;
                    }
                    // The reader is closed by try-with-resources even when parsing fails part way.
                    try (BufferedReader reader = resource.method_43039()) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        // A file missing particle_effect, description or identifier throws here
                        // and lands in the catch below, so that one file is logged and skipped
                        // while the scan goes on.
                        String id = root.getAsJsonObject("particle_effect").getAsJsonObject("description")
                                .get("identifier").getAsString();
                        SOURCES.put(id, root);
                    } catch (Exception broken) {
                        LOGGER.warn("Unreadable particle effect {}: {}", path, broken.toString());
                    }
                });
        // The count includes the defined effects copied in above, not only the files found.
        LOGGER.info("Indexed {} particle effects", SOURCES.size());
    }

    /**
     * Checks only that JSON is indexed; it does not compile, so an effect that will fail to
     * compile reports true until effect() has tried it and dropped its source.
     */
    static boolean exists(String id) {
        return SOURCES.containsKey(qualified(id));
    }

    static int knownCount() {
        return SOURCES.size();
    }

    /**
     * Whether this effect resolves to a sprite that can be drawn.
     */
    static boolean drawable(String id) {
        // Compiling here also caches the Effect, so a later play() for the same id reuses it.
        Effect effect = effect(id);
        var atlas = effect == null ? null : atlas();
        if (atlas == null) {
            return false;
        }
        // Called for its side effect: sprite() refreshes the hidden flag that the return line
        // reads.
        effect.sprite(atlas);
        return !effect.hidden || effect.texture.method_12832().equals("invisible");
    }

    private static String qualified(String id) {
        // Adds the default namespace to bare ids, so "snow" becomes "cobblemon:snow" while
        // "mod:snow" stays as given.
        return id.indexOf(':') < 0 ? "cobblemon:" + id : id;
    }

    /**
     * Returns the cached compiled effect, compiling from SOURCES on first request; null when the
     * id is unknown or its JSON cannot be compiled.
     */
    static Effect effect(String id) {
        String key = qualified(id);
        Effect cached = COMPILED.get(key);
        if (cached != null) {
            return cached;
        }
        JsonObject source = SOURCES.get(key);
        if (source == null) {
            return null;
        }
        try {
            Effect compiled = new Effect(source);
            COMPILED.put(key, compiled);
            return compiled;
        } catch (RuntimeException broken) {
            LOGGER.warn("Could not read particle effect {}: {}", key, broken.toString());
            SOURCES.remove(key);
            return null;
        }
    }

    /**
     * A named event from the effect's "events" block: the child effect to start (null when the
     * event only runs an expression), how it is started (one of the EVENT_ values), and an
     * optional expression run against the emitter's variables.
     */
    private record Event(String effect, int type, HordeMolang.Expr expression) {
    }

    /**
     * A named curve: each apply() writes its value into the variable slot so later expressions can
     * read it. Its type is 0 linear, 1 Catmull-Rom or 2 Bezier, and nodes holds its control
     * values.
     */
    private record Curve(int slot, int type, HordeMolang.Expr input, HordeMolang.Expr range, float[] nodes) {
        void apply(float[] v) {
            float x = input.get(v), width = range.get(v);
            // The input is normalised by the horizontal range; input 3 with range 4 gives t =
            // 0.75, and a zero or negative range pins t to 0 instead of dividing.
            float t = width <= 0.0f ? 0.0f : x / width;
            int slot = this.slot;
            v[slot] = switch (type) {
                case 1 -> catmull(t);
                case 2 -> bezier(t);
                default -> linear(t);
            };
        }

        /**
         * Piecewise-linear through evenly spaced nodes. With nodes [0, 10, 20] and t = 0.75: last
         * = 2, at = 1.5, i = 1, result 10 + 10 * 0.5 = 15. One node returns itself and no nodes
         * return 0.
         */
        private float linear(float t) {
            int last = nodes.length - 1;
            if (last <= 0) {
                return last == 0 ? nodes[0] : 0.0f;
            }
            float at = class_3532.method_15363(t, 0.0f, 1.0f) * last;
            // Keeps i at most last - 1, so t = 1 reads the final segment at its end instead of
            // indexing past the array.
            int i = Math.min(last - 1, (int) at);
            return nodes[i] + (nodes[i + 1] - nodes[i]) * (at - i);
        }

        /**
         * Catmull-Rom over nodes.length - 3 segments; the outer nodes only shape the tangents, so
         * t runs from the second node to the second-last. With 5 nodes and t = 0.5: segments = 2,
         * at = 1, i = 1, u = 0, result nodes[2]. Fewer than four nodes fall back to linear.
         */
        private float catmull(float t) {
            int segments = nodes.length - 3;
            if (segments <= 0) {
                return linear(t);
            }
            float at = class_3532.method_15363(t, 0.0f, 1.0f) * segments;
            int i = Math.min(segments - 1, (int) at);
            float u = at - i;
            float p0 = nodes[i], p1 = nodes[i + 1], p2 = nodes[i + 2], p3 = nodes[i + 3];
            return 0.5f * (2.0f * p1 + (p2 - p0) * u
                    + (2.0f * p0 - 5.0f * p1 + 4.0f * p2 - p3) * u * u
                    + (3.0f * p1 - p0 - 3.0f * p2 + p3) * u * u * u);
        }

        /**
         * Cubic Bezier over the first four nodes only, weighted w^3, 3w^2u, 3wu^2, u^3; at t = 0.5
         * the weights are 0.125, 0.375, 0.375, 0.125. Fewer than four nodes fall back to linear.
         */
        private float bezier(float t) {
            if (nodes.length < 4) {
                return linear(t);
            }
            float u = class_3532.method_15363(t, 0.0f, 1.0f), w = 1.0f - u;
            return w * w * w * nodes[0] + 3.0f * w * w * u * nodes[1]
                    + 3.0f * w * u * u * nodes[2] + u * u * u * nodes[3];
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Compiled effect
    // ---------------------------------------------------------------------------------------------

    static final class Effect {

        /**
         * Identifier as written in the JSON description; it can lack the namespace prefix that the
         * COMPILED key carries.
         */
        final String id;

        /**
         * Atlas sprite id derived by textureId() from the render parameters' texture path.
         */
        final class_2960 texture;
        /**
         * Decides which render pass draws the particles and is counted by the instance's additive
         * counter.
         */
        final boolean additive;

        /**
         * Number of variable slots the effect's expressions use; play() grows or zeroes an
         * emitter's v array to at least this size.
         */
        final int slots;
        /**
         * Applied in JSON order, so a curve whose input names another curve sees that curve's
         * value from the same pass.
         */
        private final Curve[] curves;
        /**
         * Events keyed by the name used in creation, expiration and timeline lists; fire() ignores
         * names not found here.
         */
        private final Map<String, Event> events = new HashMap<>();

        // emitter
        private final HordeMolang.Expr start, update;
        // how long the emitter itself runs
        private int lifeType = 0;
        /**
         * Defaults describe an effect with no lifetime component: run once for one second, with no
         * sleep.
         */
        private HordeMolang.Expr activeTime = HordeMolang.constant(1), sleepTime = HordeMolang.constant(0);
        private HordeMolang.Expr activation, expiration;
        // how particles appear
        private boolean instant = true;
        /**
         * With no rate component the effect stays instant and bursts one particle; the 1000 cap
         * only matters for steady rates.
         */
        private HordeMolang.Expr rate = HordeMolang.constant(1), maxParticles = HordeMolang.constant(1000);
        // where they start
        private int shape = 0;
        /**
         * Starts as 2 (custom); the constructor lowers it to outwards or inwards when the shape
         * gives no direction array.
         */
        private int directionMode = 2;
        private HordeMolang.Expr[] offset, direction, normal, half;
        private HordeMolang.Expr radius = HordeMolang.constant(0);
        private boolean surface;
        // how they move
        private final HordeMolang.Expr maxLife, kill, speed, spin, spinRate;
        private final HordeMolang.Expr rotation, rotationAcceleration, rotationDrag;
        private HordeMolang.Expr[] acceleration, parametric;
        private HordeMolang.Expr drag;
        // how they're drawn
        private final HordeMolang.Expr sizeX, sizeY, baseU, baseV, sizeU, sizeV, stepU, stepV, fps, maxFrame;
        private final int facing;
        private boolean customView;
        private HordeMolang.Expr[] view;
        /**
         * Squared in advance() and compared with the squared velocity; below it a direction-facing
         * particle keeps its previous heading.
         */
        private float minSpeed;
        private final float textureWidth, textureHeight;
        private final boolean flipbook, stretch, loop;
        private HordeMolang.Expr interpolant;
        /**
         * Sorted stop positions, and RGBA for each stop packed four floats per key, so stop i
         * starts at gradient[i * 4].
         */
        private float[] gradientKeys, gradient;
        private HordeMolang.Expr[] color;
        // what they collide with, and how
        private final boolean collides, expireOnContact;
        private final float restitution, collisionDrag, collisionRadius;
        // what they trigger
        private String[] onEmitterStart = new String[0], onEmitterEnd = new String[0];
        private String[] onParticleStart = new String[0], onParticleEnd = new String[0];
        /**
         * Parallel to the timeline name arrays and sorted ascending, which the emitter's
         * forward-only timeline index relies on.
         */
        private float[] emitterTimes = new float[0], particleTimes = new float[0];
        private String[] emitterTimeline = new String[0], particleTimeline = new String[0];

        /**
         * When true, particle positions are stored relative to their emitter and worldX() adds the
         * emitter's current position back in.
         */
        final boolean local;
        // particles add the velocity handed over by the particle that spawned the emitter
        private final boolean inheritVelocity;
        // whether curves have to be re-evaluated while particles move
        private final boolean motionCurves;

        /**
         * True when the sprite resolves to class_1047.method_4539()'s id or the texture path is
         * "invisible"; only sprite() writes it.
         */
        private boolean hidden;

        /**
         * Reads one effect's JSON into ready-to-evaluate expressions. Every expression shares one
         * scope, and slots is read from it last so it covers every variable named anywhere.
         * Missing objects cause Gson to throw, which effect() catches.
         */
        private Effect(JsonObject root) {
            var scope = new HordeMolang.Scope();
            var effect = root.getAsJsonObject("particle_effect");
            var description = effect.getAsJsonObject("description");
            this.id = description.get("identifier").getAsString();

            var parameters = description.getAsJsonObject("basic_render_parameters");
            // Only an explicit material ending in "_add" makes the effect additive; a missing
            // material leaves it in the alpha pass.
            this.additive = parameters.has("material") && parameters.get("material").getAsString().endsWith("_add");
            this.texture = textureId(parameters.get("texture").getAsString());

            var c = effect.getAsJsonObject("components");

            var curveList = new ArrayList<Curve>();
            if (effect.has("curves")) {
                for (var entry : effect.getAsJsonObject("curves").entrySet()) {
                    var curve = entry.getValue().getAsJsonObject();
                    // Strips everything up to the first dot and lowercases, so "variable.Wave_A"
                    // is stored in the slot named "wave_a".
                    String name = entry.getKey().substring(entry.getKey().indexOf('.') + 1).toLowerCase();
                    String type = curve.has("type") ? curve.get("type").getAsString() : "linear";
                    // "catmull_rom" maps to 1, any type beginning with "bezier" to 2, and anything
                    // else, including a missing type, to linear; a missing range falls back to 1.
                    curveList.add(new Curve(scope.slot(name),
                            type.equals("catmull_rom") ? 1 : type.startsWith("bezier") ? 2 : 0,
                            expr(curve.get("input"), scope, 0),
                            expr(curve.get("horizontal_range"), scope, 1),
                            nodes(curve.get("nodes"))));
                }
            }
            // Fixed once built; apply order follows the JSON object's entry order.
            this.curves = curveList.toArray(Curve[]::new);

            var init = c.has("minecraft:emitter_initialization")
                    ? c.getAsJsonObject("minecraft:emitter_initialization") : null;
            // Null when absent, so begin() and updateEmitter() skip evaluating it instead of
            // running a constant.
            this.start = init != null && init.has("creation_expression")
                    ? expr(init.get("creation_expression"), scope, 0) : null;
            this.update = init != null && init.has("per_update_expression")
                    ? expr(init.get("per_update_expression"), scope, 0) : null;

            var space = c.has("minecraft:emitter_local_space")
                    ? c.getAsJsonObject("minecraft:emitter_local_space") : null;
            // Both flags are false unless the component exists and sets them explicitly to true.
            this.local = space != null && space.has("position") && space.get("position").getAsBoolean();
            this.inheritVelocity = space != null && space.has("velocity") && space.get("velocity").getAsBoolean();

            // Only one lifetime component is used, checked in order looping, expression, once;
            // with none the defaults of a one-second single run remain.
            if (c.has("minecraft:emitter_lifetime_looping")) {
                var lifetime = c.getAsJsonObject("minecraft:emitter_lifetime_looping");
                this.lifeType = 1;
                // Active time defaults to 1 s and sleep to 0 s, and updateEmitter() treats a zero
                // sleep as a single pass.
                this.activeTime = expr(lifetime.get("active_time"), scope, 1);
                this.sleepTime = expr(lifetime.get("sleep_time"), scope, 0);
            } else if (c.has("minecraft:emitter_lifetime_expression")) {
                var lifetime = c.getAsJsonObject("minecraft:emitter_lifetime_expression");
                this.lifeType = 2;
                this.activation = expr(lifetime.get("activation_expression"), scope, 1);
                this.expiration = expr(lifetime.get("expiration_expression"), scope, 0);
            } else if (c.has("minecraft:emitter_lifetime_once")) {
                this.activeTime = expr(c.getAsJsonObject("minecraft:emitter_lifetime_once")
                        .get("active_time"), scope, 1);
            }

            // Steady rate takes precedence over instant; the steady defaults are 1 particle per
            // second capped at 50 alive.
            if (c.has("minecraft:emitter_rate_steady")) {
                var rateJson = c.getAsJsonObject("minecraft:emitter_rate_steady");
                this.instant = false;
                this.rate = expr(rateJson.get("spawn_rate"), scope, 1);
                this.maxParticles = expr(rateJson.get("max_particles"), scope, 50);
            } else if (c.has("minecraft:emitter_rate_instant")) {
                // An instant component without num_particles bursts 10.
                this.rate = expr(c.getAsJsonObject("minecraft:emitter_rate_instant")
                        .get("num_particles"), scope, 10);
            }

            // The first shape found in order sphere, disc, box, point sets the shape code; a point
            // shape keeps code 0 and only supplies offset and direction.
            JsonObject shapeJson = null;
            if (c.has("minecraft:emitter_shape_sphere")) {
                this.shape = 1;
                shapeJson = c.getAsJsonObject("minecraft:emitter_shape_sphere");
            } else if (c.has("minecraft:emitter_shape_disc")) {
                this.shape = 2;
                shapeJson = c.getAsJsonObject("minecraft:emitter_shape_disc");
            } else if (c.has("minecraft:emitter_shape_box")) {
                this.shape = 3;
                shapeJson = c.getAsJsonObject("minecraft:emitter_shape_box");
            } else if (c.has("minecraft:emitter_shape_point")) {
                shapeJson = c.getAsJsonObject("minecraft:emitter_shape_point");
            }
            // With no shape component an empty object stands in, giving zero offset, radius 1 and
            // outward direction.
            var sj = shapeJson != null ? shapeJson : new JsonObject();
            this.offset = vector(sj.get("offset"), scope, 0);
            this.normal = vector(sj.get("plane_normal"), scope, 0);
            this.half = vector(sj.get("half_dimensions"), scope, 0);
            this.radius = expr(sj.get("radius"), scope, 1);
            this.surface = sj.has("surface_only") && sj.get("surface_only").getAsBoolean();
            var directionJson = sj.get("direction");
            // A direction array keeps directionMode at its custom default; any string other than
            // "inwards" means outwards.
            if (directionJson != null && directionJson.isJsonArray()) {
                this.direction = vector(directionJson, scope, 0);
            } else {
                String mode = directionJson != null ? directionJson.getAsString() : "outwards";
                this.directionMode = mode.equals("inwards") ? 1 : 0;
                // Zero placeholders so the array is never null even in the outward and inward
                // modes, where it is not read.
                this.direction = vector(null, scope, 0);
            }

            var lifetime = c.has("minecraft:particle_lifetime_expression")
                    ? c.getAsJsonObject("minecraft:particle_lifetime_expression") : new JsonObject();
            // Lifetime defaults to 1 s; spawn() later raises non-positive values to 0.05 s and
            // caps long ones at MAX_LIFE.
            this.maxLife = expr(lifetime.get("max_lifetime"), scope, 1);
            this.kill = lifetime.has("expiration_expression")
                    ? expr(lifetime.get("expiration_expression"), scope, 0) : null;

            // The component is itself the value, a number or an expression string, defaulting to
            // 0.
            this.speed = expr(c.get("minecraft:particle_initial_speed"), scope, 0);

            var spinJson = c.has("minecraft:particle_initial_spin")
                    ? c.getAsJsonObject("minecraft:particle_initial_spin") : new JsonObject();
            this.spin = expr(spinJson.get("rotation"), scope, 0);
            this.spinRate = expr(spinJson.get("rotation_rate"), scope, 0);

            var dynamic = c.has("minecraft:particle_motion_dynamic")
                    ? c.getAsJsonObject("minecraft:particle_motion_dynamic") : new JsonObject();
            // Missing acceleration components are zero and drag defaults to 0, giving
            // straight-line motion.
            this.acceleration = vector(dynamic.get("linear_acceleration"), scope, 0);
            this.drag = expr(dynamic.get("linear_drag_coefficient"), scope, 0);
            this.rotationAcceleration = expr(dynamic.get("rotation_acceleration"), scope, 0);
            this.rotationDrag = expr(dynamic.get("rotation_drag_coefficient"), scope, 0);

            // Parametric motion sets positions directly; spawn() then gives particles no initial
            // speed, and an absent rotation leaves the dynamic rotation rules in charge.
            if (c.has("minecraft:particle_motion_parametric")) {
                var parametric = c.getAsJsonObject("minecraft:particle_motion_parametric");
                this.parametric = vector(parametric.get("relative_position"), scope, 0);
                this.rotation = parametric.has("rotation")
                        ? expr(parametric.get("rotation"), scope, 0) : null;
            } else {
                this.rotation = null;
            }

            var billboard = c.has("minecraft:particle_appearance_billboard")
                    ? c.getAsJsonObject("minecraft:particle_appearance_billboard") : new JsonObject();
            // Half-size expressions for each axis, defaulting to 0.25; drawPass divides them by
            // 1.5 and multiplies by the emitter scale.
            var size = pair(billboard.get("size"), scope, 0.25f);
            this.sizeX = size[0];
            this.sizeY = size[1];

            String mode = billboard.has("facing_camera_mode")
                    ? billboard.get("facing_camera_mode").getAsString() : "rotate_xyz";
            // Maps camera modes onto four drawing styles; any unlisted mode, including the default
            // "rotate_xyz", is drawn facing the camera.
            this.facing = switch (mode) {
                case "rotate_y", "lookat_y" -> 1;
                case "lookat_direction", "direction_x", "direction_y", "direction_z" -> 2;
                case "emitter_transform_xz" -> 3;
                default -> 0;
            };
            if (billboard.has("direction")) {
                var direction = billboard.getAsJsonObject("direction");
                // Only mode "custom" supplies a fixed view direction; other modes follow the
                // particle velocity in advance().
                if (direction.has("mode") && direction.get("mode").getAsString().equals("custom")) {
                    this.customView = true;
                    this.view = vector(direction.get("custom_direction"), scope, 0);
                }
                if (direction.has("min_speed_threshold")) {
                    this.minSpeed = direction.get("min_speed_threshold").getAsFloat();
                }
            }

            var uv = billboard.has("uv") ? billboard.getAsJsonObject("uv") : new JsonObject();
            // Texture size in the JSON's pixel units, defaulting to 16 by 16; drawPass divides UVs
            // by it to map into the sprite.
            this.textureWidth = uv.has("texture_width") ? uv.get("texture_width").getAsFloat() : 16;
            this.textureHeight = uv.has("texture_height") ? uv.get("texture_height").getAsFloat() : 16;
            this.flipbook = uv.has("flipbook");
            // For a flipbook the UV keys come from the flipbook object, otherwise from the uv
            // object itself, under the names base_UV/uv and size_UV/uv_size.
            var book = flipbook ? uv.getAsJsonObject("flipbook") : uv;
            var base = pair(book.get("base_UV") != null ? book.get("base_UV") : book.get("uv"), scope, 0);
            var sizeUv = pair(book.get("size_UV") != null ? book.get("size_UV") : book.get("uv_size"),
                    scope, textureWidth);
            this.baseU = base[0];
            this.baseV = base[1];
            this.sizeU = sizeUv[0];
            // Without any size key, sizeV is the full texture height just as sizeU defaults to the
            // full width, so the whole texture is used.
            this.sizeV = book.get("size_UV") != null || book.get("uv_size") != null ? sizeUv[1]
                    : HordeMolang.constant(textureHeight);
            var step = pair(book.get("step_UV"), scope, 0);
            this.stepU = step[0];
            this.stepV = step[1];
            this.fps = expr(book.get("frames_per_second"), scope, 1);
            // A missing max_frame is 1, which drawPass turns into last = 0 and so always frame 0.
            this.maxFrame = expr(book.get("max_frame"), scope, 1);
            this.stretch = book.has("stretch_to_lifetime") && book.get("stretch_to_lifetime").getAsBoolean();
            this.loop = book.has("loop") && book.get("loop").getAsBoolean();

            if (c.has("minecraft:particle_appearance_tinting")) {
                readTint(c.getAsJsonObject("minecraft:particle_appearance_tinting").get("color"), scope);
            }

            var collision = c.has("minecraft:particle_motion_collision")
                    ? c.getAsJsonObject("minecraft:particle_motion_collision") : null;
            // The enabled flag, and below it restitution, drag and radius, are evaluated once
            // against an all-zero array, so they are fixed per effect and any variable they name
            // reads as 0.
            this.collides = collision != null && (!collision.has("enabled")
                    || !(expr(collision.get("enabled"), scope, 1).get(new float[scope.size()]) == 0.0f));
            this.expireOnContact = collision != null && collision.has("expire_on_contact")
                    && collision.get("expire_on_contact").getAsBoolean();
            this.restitution = collision != null
                    ? expr(collision.get("coefficient_of_restitution"), scope, 0).get(new float[scope.size()]) : 0;
            this.collisionDrag = collision != null
                    ? expr(collision.get("collision_drag"), scope, 0).get(new float[scope.size()]) : 0;
            this.collisionRadius = collision != null
                    ? expr(collision.get("collision_radius"), scope, 0).get(new float[scope.size()]) : 0;

            // Events are read before the lifetime lists, but fire() only looks names up when
            // triggered, so either order would resolve.
            readEvents(effect, scope);

            if (c.has("minecraft:emitter_lifetime_events")) {
                var lifeEvents = c.getAsJsonObject("minecraft:emitter_lifetime_events");
                this.onEmitterStart = names(lifeEvents.get("creation_event"));
                this.onEmitterEnd = names(lifeEvents.get("expiration_event"));
                if (lifeEvents.has("timeline")) {
                    // Timeline keys are sorted numerically; only the first event name at each time
                    // is kept by first().
                    var entries = sorted(lifeEvents.getAsJsonObject("timeline"));
                    this.emitterTimes = times(entries);
                    this.emitterTimeline = first(entries);
                }
            }
            if (c.has("minecraft:particle_lifetime_events")) {
                var lifeEvents = c.getAsJsonObject("minecraft:particle_lifetime_events");
                this.onParticleStart = names(lifeEvents.get("creation_event"));
                this.onParticleEnd = names(lifeEvents.get("expiration_event"));
                if (lifeEvents.has("timeline")) {
                    var entries = sorted(lifeEvents.getAsJsonObject("timeline"));
                    this.particleTimes = times(entries);
                    this.particleTimeline = first(entries);
                }
            }

            // constant acceleration and drag need no curve evaluation while moving
            this.motionCurves = curves.length > 0 && (parametric != null
                    || !constant(acceleration) || Float.isNaN(drag.constant()));
            // Taken after every expression above has been parsed, so all slots named anywhere are
            // counted.
            this.slots = scope.size();
        }

        /**
         * True when every part reports a non-NaN constant; an empty array counts as constant.
         */
        private static boolean constant(HordeMolang.Expr[] parts) {
            for (var part : parts) {
                if (Float.isNaN(part.constant())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Normalises texture paths to an atlas id. "textures/particles/flash.png" is stripped to
         * "flash" and mapped to cobblemon:vanilla/flash. A path still holding a colon, with the
         * cobblemon prefix already removed, goes whole to method_60654; any other path is placed
         * under the "cobblemon" namespace.
         */
        private static class_2960 textureId(String texture) {
            String path = texture.replace(".png", "").replace("particles/", "")
                    .replace("particle/", "").replace("textures/", "")
                    .replace("cobblemon:", "");
            return switch (path) {
                case "flash" -> class_2960.method_60655("cobblemon", "vanilla/flash");
                case "blocks/wool_colored_white" -> class_2960.method_60655("cobblemon", "generic/white");
                case "impact-fire", "generic/impact/impact-fire" ->
                        class_2960.method_60655("cobblemon", "generic/impact/impact_fire");
                default -> path.indexOf(':') >= 0 ? class_2960.method_60654(path)
                        : class_2960.method_60655("cobblemon", path);
            };
        }

        /**
         * Sets either fixed colour expressions or a gradient; a missing colour leaves both null,
         * and color() then uses plain white.
         */
        private void readTint(JsonElement json, HordeMolang.Scope scope) {
            if (json == null) {
                return;
            }
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                float[] rgba = hex(json.getAsString());
                this.color = new HordeMolang.Expr[] {
                        HordeMolang.constant(rgba[0]), HordeMolang.constant(rgba[1]),
                        HordeMolang.constant(rgba[2]), HordeMolang.constant(rgba[3]) };
            } else if (json.isJsonArray()) {
                var a = json.getAsJsonArray();
                // Array colours default their alpha to 1 and each channel's fallback to 1.
                this.color = new HordeMolang.Expr[] {
                        expr(a.get(0), scope, 1), expr(a.get(1), scope, 1), expr(a.get(2), scope, 1),
                        a.size() > 3 ? expr(a.get(3), scope, 1) : HordeMolang.constant(1) };
            } else if (json.isJsonObject()) {
                var o = json.getAsJsonObject();
                this.interpolant = expr(o.get("interpolant"), scope, 0);
                var stops = o.get("gradient");
                if (stops == null) {
                    // An object with an interpolant but no gradient leaves gradient null, so
                    // color() ignores the interpolant.
                    return;
                }
                var keyed = new ArrayList<float[]>();
                if (stops.isJsonObject()) {
                    // keys are positions along the interpolant
                    for (var entry : stops.getAsJsonObject().entrySet()) {
                        // Keys are parsed as floats, so "0.5" places a stop halfway; a non-numeric
                        // key throws and fails the whole effect.
                        keyed.add(stop(Float.parseFloat(entry.getKey()), entry.getValue()));
                    }
                } else {
                    // an array spreads its stops evenly over 0..1
                    var array = stops.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        // Three array stops land at 0, 0.5 and 1; a single stop sits at 0.
                        keyed.add(stop(array.size() > 1 ? (float) i / (array.size() - 1) : 0.0f,
                                array.get(i)));
                    }
                }
                // Sorted so color() can scan for the first key above the interpolant.
                keyed.sort((a1, b) -> Float.compare(a1[0], b[0]));
                this.gradientKeys = new float[keyed.size()];
                this.gradient = new float[keyed.size() * 4];
                for (int i = 0; i < keyed.size(); i++) {
                    var k = keyed.get(i);
                    gradientKeys[i] = k[0];
                    // Skips the key at index 0 and copies the RGBA that follows into the packed
                    // gradient.
                    System.arraycopy(k, 1, gradient, i * 4, 4);
                }
            }
        }

        /**
         * Builds one stop as [key, r, g, b, a] from an RGB(A) number array with alpha defaulting
         * to 1, or from a hex string.
         */
        private static float[] stop(float key, JsonElement value) {
            float[] rgba = value.isJsonArray()
                    ? new float[] { value.getAsJsonArray().get(0).getAsFloat(), value.getAsJsonArray().get(1).getAsFloat(),
                            value.getAsJsonArray().get(2).getAsFloat(),
                            value.getAsJsonArray().size() > 3 ? value.getAsJsonArray().get(3).getAsFloat() : 1 }
                    : hex(value.getAsString());
            return new float[] { key, rgba[0], rgba[1], rgba[2], rgba[3] };
        }

        /**
         * "#FF8000" has six digits, so alpha is 1 and RGB is 1, 128/255 and 0; "80FF0000" yields
         * alpha 128/255 and red 1. Non-hex text throws NumberFormatException.
         */
        private static float[] hex(String text) {
            // hex colours are read as ARGB; alpha is only taken when more than six digits are given
            String clean = text.replace("#", "");
            long value = Long.parseLong(clean, 16);
            float a = clean.length() > 6 ? ((value >> 24) & 0xFF) / 255.0f : 1.0f;
            return new float[] { ((value >> 16) & 0xFF) / 255.0f, ((value >> 8) & 0xFF) / 255.0f,
                    (value & 0xFF) / 255.0f, a };
        }

        /**
         * Records every event by name; an event without a particle_effect block keeps only its
         * expression, and a missing type means a free-standing emitter.
         */
        private void readEvents(JsonObject effect, HordeMolang.Scope scope) {
            if (!effect.has("events")) {
                return;
            }
            for (var entry : effect.getAsJsonObject("events").entrySet()) {
                var event = entry.getValue().getAsJsonObject();
                String child = null;
                int type = EVENT_EMITTER;
                if (event.has("particle_effect")) {
                    var particleEvent = event.getAsJsonObject("particle_effect");
                    child = particleEvent.has("effect") ? particleEvent.get("effect").getAsString() : null;
                    type = switch (particleEvent.has("type")
                            ? particleEvent.get("type").getAsString() : "emitter") {
                        case "particle" -> EVENT_PARTICLE;
                        case "particle_with_velocity" -> EVENT_VELOCITY;
                        case "emitter_bound" -> EVENT_BOUND;
                        default -> EVENT_EMITTER;
                    };
                }
                this.events.put(entry.getKey(),
                        new Event(child, type, event.has("expression")
                                ? expr(event.get("expression"), scope, 0) : null));
            }
        }

        /**
         * Sorts a copy of the entries by numeric key, so "10" follows "2"; non-numeric keys throw,
         * which effect() catches.
         */
        private static List<Map.Entry<String, JsonElement>> sorted(JsonObject timeline) {
            var entries = new ArrayList<>(timeline.entrySet());
            entries.sort((a, b) -> Float.compare(Float.parseFloat(a.getKey()), Float.parseFloat(b.getKey())));
            return entries;
        }

        /**
         * Key times in the order sorted() produced, matching the names from first() index for
         * index.
         */
        private static float[] times(List<Map.Entry<String, JsonElement>> entries) {
            var times = new float[entries.size()];
            for (int i = 0; i < times.length; i++) {
                times[i] = Float.parseFloat(entries.get(i).getKey());
            }
            return times;
        }

        /**
         * Keeps only the first event name at each time; later names at the same time are dropped.
         */
        private static String[] first(List<Map.Entry<String, JsonElement>> entries) {
            var names = new String[entries.size()];
            for (int i = 0; i < names.length; i++) {
                String[] all = names(entries.get(i).getValue());
                names[i] = all.length > 0 ? all[0] : "";
            }
            return names;
        }

        /**
         * Accepts a single name or an array of names; null gives an empty array, so callers can
         * loop without checks.
         */
        private static String[] names(JsonElement json) {
            if (json == null) {
                return new String[0];
            }
            if (json.isJsonArray()) {
                var a = json.getAsJsonArray();
                var names = new String[a.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = a.get(i).getAsString();
                }
                return names;
            }
            return new String[] { json.getAsString() };
        }

        /**
         * Array nodes are read in order. Keyed nodes are sorted by key, and each is a number or an
         * object's "value", then "right_value", else 0.
         */
        private static float[] nodes(JsonElement json) {
            if (json == null) {
                return new float[0];
            }
            if (json.isJsonArray()) {
                var a = json.getAsJsonArray();
                var nodes = new float[a.size()];
                for (int i = 0; i < nodes.length; i++) {
                    nodes[i] = a.get(i).getAsFloat();
                }
                return nodes;
            }
            // keyed nodes: each entry a bare number, or an object carrying "value" or "right_value"
            var entries = sorted(json.getAsJsonObject());
            var nodes = new float[entries.size()];
            for (int i = 0; i < nodes.length; i++) {
                var element = entries.get(i).getValue();
                var o = element.isJsonObject() ? element.getAsJsonObject() : null;
                nodes[i] = o == null ? element.getAsFloat()
                        : o.has("value") ? o.get("value").getAsFloat()
                        : o.has("right_value") ? o.get("right_value").getAsFloat() : 0;
            }
            return nodes;
        }

        /**
         * Turns a JSON value into an expression: null or JSON null gives the fallback, numbers and
         * booleans become constants (true is 1), strings are parsed against the shared scope, and
         * objects give the fallback.
         */
        private static HordeMolang.Expr expr(JsonElement json, HordeMolang.Scope scope, float fallback) {
            if (json == null || json.isJsonNull()) {
                return HordeMolang.constant(fallback);
            }
            // an array stands for its first element
            if (json.isJsonArray()) {
                // An empty array also yields the fallback.
                return expr(json.getAsJsonArray().size() > 0 ? json.getAsJsonArray().get(0) : null,
                        scope, fallback);
            }
            if (!json.isJsonPrimitive()) {
                return HordeMolang.constant(fallback);
            }
            if (json.getAsJsonPrimitive().isNumber()) {
                return HordeMolang.constant(json.getAsFloat());
            }
            if (json.getAsJsonPrimitive().isBoolean()) {
                return HordeMolang.constant(json.getAsBoolean() ? 1 : 0);
            }
            return HordeMolang.parse(json.getAsString(), scope);
        }

        /**
         * Always three parts; a missing array or missing elements fill with the fallback, so [1]
         * becomes (1, fb, fb).
         */
        private static HordeMolang.Expr[] vector(JsonElement json, HordeMolang.Scope scope, float fallback) {
            var parts = new HordeMolang.Expr[3];
            var a = json != null && json.isJsonArray() ? json.getAsJsonArray() : null;
            for (int i = 0; i < 3; i++) {
                parts[i] = expr(a != null && i < a.size() ? a.get(i) : null, scope, fallback);
            }
            return parts;
        }

        /**
         * Always two parts, with missing elements filled by the fallback, so one number gives (n,
         * fallback).
         */
        private static HordeMolang.Expr[] pair(JsonElement json, HordeMolang.Scope scope, float fallback) {
            var a = json != null && json.isJsonArray() ? json.getAsJsonArray() : null;
            return new HordeMolang.Expr[] {
                    expr(a != null && a.size() > 0 ? a.get(0) : null, scope, fallback),
                    expr(a != null && a.size() > 1 ? a.get(1) : null, scope, fallback) };
        }

        /**
         * Resolves and caches the sprite, repeating the lookup after any reload bumps the
         * generation; hidden is refreshed together with it.
         */
        private class_1058 sprite(class_1059 atlas) {
            if (spriteGeneration != generation || sprite == null) {
                spriteGeneration = generation;
                sprite = atlas.method_4608(texture);
                hidden = sprite.method_45851().method_45816().equals(class_1047.method_4539())
                        || texture.method_12832().equals("invisible");
            }
            return sprite;
        }

        private class_1058 sprite;
        private int spriteGeneration = -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Live emitter
    // ---------------------------------------------------------------------------------------------

    static final class Emitter {

        /**
         * Reassigned on each reuse by play(); particles read their owner's effect, so it must not
         * change while particles are live.
         */
        Effect effect;

        /**
         * Emitter position; for local effects particle positions are offsets from it, and a bound
         * emitter copies it from its parent every tick.
         */
        float x, y, z;
        /**
         * Unit horizontal basis set by face(); spawn() and advance() map local x onto right and
         * local z onto minus forward.
         */
        float rightX, rightZ, forwardX, forwardZ;
        /**
         * Per-play multipliers reset to 1 by play(): scale sizes offsets, speeds and quads, speed
         * scales time, alpha fades colour and amount scales spawn counts.
         */
        float scale, speed, alpha, amount = 1;
        // tint as ready-made RGB channels; -1 means untinted
        int tint = -1;
        float tintR, tintG, tintB;
        /**
         * delay counts down before begin(); age is the emitter's time in scaled seconds; carry
         * holds fractional particles for steady rates and acts as the burst-done flag for instant
         * ones; ground is the height particles collide with.
         */
        float delay, age, carry, ground;
        boolean started, stopped, hasTarget;
        // a held emitter is not ended by its own lifetime
        boolean held;
        float targetX, targetY, targetZ;

        // written into the effect's size variables when the emitter begins
        float size = 1.5f;

        /**
         * Expression variables shared by the emitter and all its particles; load() swaps in each
         * particle's values before evaluation, so values from one particle must not be relied on
         * by the next.
         */
        float[] v = new float[64];

        // live particles owned here; a stopped emitter is retired once this reaches zero
        int live;
        /**
         * Index of the next emitter timeline entry not yet passed.
         */
        int timeline;
        // bumped on every reuse, so followers can tell a recycled emitter from the one they followed
        int serial;
        /**
         * Parent for emitter_bound children; followSerial stores the parent's serial at binding so
         * a recycled parent is detected.
         */
        Emitter follow;
        int followSerial;

        // velocity of the particle whose event started this emitter
        float sourceX, sourceY, sourceZ;

        /**
         * Moves the emitter only; particles of non-local effects keep their world positions.
         */
        void place(float px, float py, float pz) {
            x = px;
            y = py;
            z = pz;
        }

        /**
         * Normalises the horizontal direction and derives right as forward turned a quarter:
         * face(1, 0) gives forward (1, 0) and right (0, 1). Directions shorter than 1e-4 fall back
         * to forward (0, 1) and right (-1, 0).
         */
        void face(float dx, float dz) {
            float length = class_3532.method_15355(dx * dx + dz * dz);
            this.forwardX = length < 1.0e-4f ? 0.0f : dx / length;
            this.forwardZ = length < 1.0e-4f ? 1.0f : dz / length;
            this.rightX = -forwardZ;
            this.rightZ = forwardX;
        }

        /** Stops the emitter creating more; existing particles run out their lives. */
        void stop() {
            // Clearing held lets the next update retire the emitter once live reaches zero.
            held = false;
            stopped = true;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Simulation
    // ---------------------------------------------------------------------------------------------

    private final ArrayDeque<Emitter> freeEmitters = new ArrayDeque<>();
    /**
     * Emitters being updated; their order carries no meaning, so tick() removes by swapping in the
     * last one.
     */
    private final List<Emitter> emitters = new ArrayList<>();
    /**
     * Emitters from play(), including children started during an update, are held here until the
     * next tick so they are not added to the list mid-iteration.
     */
    private final List<Emitter> incoming = new ArrayList<>();

    // the emitter owning each particle slot; null marks a free slot
    private final Emitter[] owner = new Emitter[CAPACITY];

    /**
     * Particle state lives in parallel arrays indexed by slot; a slot's values are meaningful only
     * while owner holds an emitter for it.
     */
    private final float[] px = new float[CAPACITY], py = new float[CAPACITY], pz = new float[CAPACITY];
    private final float[] vx = new float[CAPACITY], vy = new float[CAPACITY], vz = new float[CAPACITY];
    /**
     * Age and lifetime in scaled seconds; the particle dies once age reaches life.
     */
    private final float[] age = new float[CAPACITY], life = new float[CAPACITY];
    /**
     * Rotation in degrees, stored negated relative to the JSON values, and the angular speed that
     * advance() integrates.
     */
    private final float[] rot = new float[CAPACITY], rotV = new float[CAPACITY];
    /**
     * Four random values fixed at spawn, copied into v[2]..v[5] by load() so each particle's
     * randomness stays stable over its life.
     */
    private final float[] r1 = new float[CAPACITY], r2 = new float[CAPACITY];
    private final float[] r3 = new float[CAPACITY], r4 = new float[CAPACITY];
    // each particle's facing direction, kept from its last movement fast enough to count
    private final float[] dx = new float[CAPACITY], dy = new float[CAPACITY], dz = new float[CAPACITY];

    // high-water mark and a free list of dead slots
    private int high;
    /**
     * Live particle total, compared with limit() on every spawn and used by density().
     */
    private int count;
    // how many live particles draw additively, so the additive pass can be skipped
    private int additive;
    /**
     * Stack of released slots below high, reused before high grows; freeCount is its height.
     */
    private final int[] free = new int[CAPACITY];
    private int freeCount;

    /**
     * Ground height lookup used when an emitter is placed.
     */
    HordeVfx.Ground ground;

    /**
     * Count of live particles across all emitters.
     */
    int count() {
        return count;
    }

    /**
     * Drops every particle and emitter at once; only slots below high need clearing because higher
     * slots were never used.
     */
    void clear() {
        Arrays.fill(owner, 0, high, null);
        additive = 0;
        freeCount = 0;
        count = 0;
        high = 0;
        // Emitters go back to the pool without being reset; play() resets each on reuse and bumps
        // its serial, which cuts any follow link to it.
        for (var e : emitters) {
            freeEmitters.add(e);
        }
        for (var e : incoming) {
            freeEmitters.add(e);
        }
        emitters.clear();
        incoming.clear();
    }

    /**
     * The particle budget, scaled by the effects quality setting.
     */
    private int limit() {
        // Usable slots, rounded from CAPACITY times HordeQuality.effects(); spawn() stops at this
        // count even when CAPACITY has room.
        return Math.round(CAPACITY * HordeQuality.effects());
    }

    /**
     * Spawn multiplier: one until the budget is 40% used, then falling off to a quarter.
     */
    float density() {
        // load is the share of the budget in use. At 0.3 it returns 1, at 0.8 it returns 1 - 0.4 *
        // 1.25 = 0.5, and from 1.0 upwards it stays at the 0.25 floor.
        float load = (float) count / limit();
        return load < 0.4f ? 1.0f : Math.max(0.25f, 1.0f - (load - 0.4f) * 1.25f);
    }

    /**
     * Returns null when the id is unknown or fails to compile, so callers must check before
     * configuring the emitter.
     */
    Emitter play(String id, float x, float y, float z, float forwardX, float forwardZ) {
        var effect = effect(id);
        return effect == null ? null : play(effect, x, y, z, forwardX, forwardZ);
    }

    /**
     * Takes a pooled emitter when one exists and resets every per-play field. It does not run
     * until the next tick() moves it out of incoming, so callers can still set delay, tint,
     * target, size or hold on the returned emitter first.
     */
    Emitter play(Effect effect, float x, float y, float z, float forwardX, float forwardZ) {
        var e = freeEmitters.isEmpty() ? new Emitter() : freeEmitters.poll();
        e.effect = effect;
        e.place(x, y, z);
        e.face(forwardX, forwardZ);
        e.amount = 1;
        e.alpha = 1;
        e.speed = 1;
        e.scale = 1;
        e.tint = -1;
        e.carry = 0;
        e.age = 0;
        e.delay = 0;
        e.held = false;
        e.hasTarget = false;
        e.stopped = false;
        e.started = false;
        e.size = 1.5f;
        e.timeline = 0;
        e.live = 0;
        // invalidates anything still following the previous use of this emitter
        e.serial++;
        e.follow = null;
        e.sourceX = e.sourceY = e.sourceZ = 0;
        // Without a ground lookup, collisions happen 64 blocks below the emitter.
        e.ground = ground != null ? ground.at(x, z) : y - 64;
        // zeroed on reuse
        if (e.v.length < effect.slots) {
            e.v = new float[effect.slots];
        } else {
            Arrays.fill(e.v, 0, effect.slots, 0);
        }
        incoming.add(e);
        return e;
    }

    /**
     * Aims the emitter at a point, which is handed to the effect's variables when it begins.
     */
    static void aim(Emitter e, float x, float y, float z) {
        e.hasTarget = true;
        e.targetX = x;
        e.targetY = y;
        e.targetZ = z;
        // Target directly above or below gives near-zero dx, dz, so face() falls back to its
        // default heading.
        e.face(x - e.x, z - e.z);
    }

    /**
     * Retints an emitter and everything it spawns from here on.
     */
    static void tint(Emitter e, int rgb) {
        e.tint = rgb;
        e.tintR = ((rgb >> 16) & 0xFF) / 255.0f;
        e.tintG = ((rgb >> 8) & 0xFF) / 255.0f;
        e.tintB = (rgb & 0xFF) / 255.0f;
    }

    /**
     * Advances all emitters and then all particles by one frame's time, in that order, so
     * particles spawned this tick also move this tick.
     */
    void tick(float seconds) {
        if (seconds <= 0.0f) {
            return;
        }
        // Long frames are clamped to 0.1 s, so a pause cannot launch particles far along their
        // paths in one step.
        seconds = Math.min(seconds, 0.1f);
        if (!incoming.isEmpty()) {
            // Emitters queued since the last tick join now; children started during this loop wait
            // in incoming until the next tick.
            emitters.addAll(incoming);
            incoming.clear();
        }
        for (int i = 0; i < emitters.size(); i++) {
            Emitter e = emitters.get(i);
            if (!updateEmitter(e, seconds)) {
                // last one in takes the slot: order within the list is meaningless
                int last = emitters.size() - 1;
                // Overwrites the finished emitter with the last one and decrements i so the moved
                // emitter is still updated this tick.
                emitters.set(i, emitters.get(last));
                emitters.remove(last);
                freeEmitters.add(e);
                i--;
            }
        }
        advance(seconds);
    }

    /** @return {@code false} once the emitter has stopped and has no live particles left */
    private boolean updateEmitter(Emitter e, float seconds) {
        // Time left over after the delay ends is not carried into this step; the emitter proceeds
        // with a full step.
        if (e.delay > 0.0f) {
            e.delay -= seconds;
            if (e.delay > 0.0f) {
                return true;
            }
        }
        // begin() runs exactly once per play, on the first update after the delay.
        if (!e.started) {
            begin(e);
        }
        // a bound emitter rides along with its parent while the parent is still the same emitter
        if (e.follow != null) {
            if (e.follow.serial == e.followSerial) {
                e.place(e.follow.x, e.follow.y, e.follow.z);
            } else {
                e.follow = null;
            }
        }
        // A stopped emitter spawns nothing and fires no more timeline events but lives on until
        // its particles end, because they read its v, scale and position.
        if (e.stopped) {
            return e.live > 0;
        }

        var f = e.effect;
        float[] v = e.v;
        // Emitter time runs at the emitter's speed, so speed 2 ages it twice as fast and doubles
        // its spawn interval share.
        float step = seconds * e.speed;
        float before = e.age;
        // Checked before this tick's lifetime component, so even a looping effect ends once age
        // passes 4 s unless held.
        if (e.age > MAX_EMITTER_AGE && !e.held) {
            // emitters that do not end on their own are cut off after a few seconds unless held
            finish(e);
            return e.live > 0;
        }
        // Slot 6 is the emitter age and slots 8..11 are fresh randoms each tick, set before
        // per_update runs so it can read them.
        v[6] = e.age;
        v[8] = HordeMolang.random();
        v[9] = HordeMolang.random();
        v[10] = HordeMolang.random();
        v[11] = HordeMolang.random();
        if (f.update != null) {
            f.update.get(v);
        }

        boolean go;
        switch (f.lifeType) {
            case 1 -> {
                // v[7] exposes the active time to expressions. With active 1 and sleep 0.5 the
                // cycle is 1.5: at age 1.2, 1.2 % 1.5 = 1.2 is not below 1, so the emitter sleeps.
                float active = f.activeTime.get(v), sleep = f.sleepTime.get(v);
                v[7] = active;
                // a loop without sleep ends after one active period
                if (e.age > active && sleep == 0.0f && !e.held) {
                    finish(e);
                    return e.live > 0;
                }
                float cycle = active + sleep;
                // A zero or negative cycle spawns on every tick.
                go = cycle <= 0.0f || (e.age % cycle) < active;
            }
            case 2 -> {
                // The expiration expression wins over activation; while it is non-zero a held
                // emitter keeps going but spawns only when activation is non-zero.
                if (f.expiration.get(v) != 0.0f && !e.held) { finish(e); return e.live > 0; }
                go = f.activation.get(v) != 0.0f;
            }
            default -> {
                // Single-run lifetime: spawn until age passes the active time, then finish unless
                // held.
                float active = f.activeTime.get(v);
                v[7] = active;
                if (e.age > active && !e.held) {
                    finish(e);
                    return e.live > 0;
                }
                go = true;
            }
        }

        if (go) {
            emit(e, step);
        } else if (f.instant) {
            e.carry = 0;
        }
        // Aged after spawning, so a particle created on the first tick sees emitter age 0.
        e.age += step;

        // the timeline advances whether or not this tick spawned anything
        while (e.timeline < f.emitterTimes.length
                && f.emitterTimes[e.timeline] <= e.age) {
            // only events at or after the start of this tick fire
            if (f.emitterTimes[e.timeline] >= before) {
                // Fires only entries with time at or after the age at the start of this step;
                // entries skipped earlier still advance the index without firing.
                fire(e, f.emitterTimeline[e.timeline], -1);
            }
            // Always advanced, so each timeline entry is considered at most once per play.
            e.timeline++;
        }
        return true;
    }

    /**
     * Marks the emitter stopped and fires its expiration events once; later calls return before
     * reaching this because stopped is tested first.
     */
    private void finish(Emitter e) {
        e.stopped = true;
        fire(e, e.effect.onEmitterEnd, -1);
    }

    /**
     * First-update setup. The creation expression runs first, then the fixed slots are filled:
     * size in 16..18, half size in 19, 1 in 20, and target data in 12..15. Start events fire last.
     */
    private void begin(Emitter e) {
        var f = e.effect;
        float[] v = e.v;
        if (f.start != null) {
            f.start.get(v);
        }
        // size variables
        float size = e.size;
        // With the default size 1.5 the slots read 1.5, 1.5, 1.5, 0.75 and 1.
        v[16] = size;
        v[17] = size;
        v[18] = size;
        v[19] = size / 2.0f;
        v[20] = 1;
        // the target relative to the emitter's own facing, and its distance
        if (e.hasTarget) {
            // Target offset divided by scale and projected onto the emitter frame. Facing +z
            // (forward (0, 1), right (-1, 0)) with a target 2 blocks along +x: v[12] = 2, v[13] =
            // 0, v[14] = 0, v[15] = 2.
            float wx = (e.targetX - e.x) / e.scale, wy = (e.targetY - e.y) / e.scale;
            float wz = (e.targetZ - e.z) / e.scale;
            v[12] = -(wx * e.rightX + wz * e.rightZ);
            v[13] = wy;
            v[14] = wx * e.forwardX + wz * e.forwardZ;
            v[15] = class_3532.method_15355(wx * wx + wy * wy + wz * wz);
        }
        e.started = true;
        // Started is set before the events fire, so a child started here cannot cause begin() to
        // run again.
        fire(e, f.onEmitterStart, -1);
    }

    /**
     * Fires each named event in order; particle is the slot index, or -1 when fired from the
     * emitter.
     */
    private void fire(Emitter e, String[] names, int particle) {
        for (var name : names) {
            fire(e, name, particle);
        }
    }

    /**
     * Runs an event: its expression, which can write into the emitter's variables, then the child
     * effect, if any. Unknown names and uncompilable children are ignored.
     */
    private void fire(Emitter e, String name, int particle) {
        Event event = e.effect.events.get(name);
        if (event == null) {
            return;
        }
        if (event.expression() != null) {
            // the event's own expression
            event.expression().get(e.v);
        }
        // An expression-only event ends here without starting anything.
        if (event.effect() == null) {
            return;
        }
        var child = effect(event.effect());
        if (child == null) {
            return;
        }
        // particle events start the child at the particle rather than at the emitter
        boolean atParticle = particle >= 0
                && (event.type() == EVENT_PARTICLE || event.type() == EVENT_VELOCITY);
        // Emitter, bound and emitter-fired events start at the emitter; particle and velocity
        // events fired from a particle start at its world position.
        float x = e.x, y = e.y, z = e.z;
        if (atParticle) {
            x = worldX(particle);
            y = worldY(particle);
            z = worldZ(particle);
        }
        // The child faces the parent's way and is queued for the next tick, so it begins one frame
        // later.
        var c = play(child, x, y, z, e.forwardX, e.forwardZ);
        // Children take over the parent's multipliers, tint, size, ground and target so a spawned
        // chain looks and collides like its root.
        c.scale = e.scale;
        c.speed = e.speed;
        c.alpha = e.alpha;
        c.amount = e.amount;
        c.tint = e.tint;
        c.tintR = e.tintR;
        c.tintG = e.tintG;
        c.tintB = e.tintB;
        c.size = e.size;
        c.ground = e.ground;
        // An aimed parent passes its target on; begin() of the child converts it to the child's
        // own frame.
        if (e.hasTarget) {
            c.hasTarget = true;
            c.targetX = e.targetX;
            c.targetY = e.targetY;
            c.targetZ = e.targetZ;
        }
        // A bound child rides on the parent's position until the parent is recycled.
        if (event.type() == EVENT_BOUND) {
            c.follow = e;
            c.followSerial = e.serial;
        } else if (event.type() == EVENT_VELOCITY && particle >= 0) {
            // hand over the particle's velocity
            c.sourceX = vx[particle];
            // Passed on whether or not the child has inheritVelocity; spawn() only adds it when
            // the child's effect asks for it.
            c.sourceY = vy[particle];
            c.sourceZ = vz[particle];
        }
    }

    /**
     * World coordinates of a particle; for local effects the stored value is an offset from the
     * owning emitter, which owner[p] must still hold.
     */
    private float worldX(int p) {
        return owner[p].effect.local ? owner[p].x + px[p] : px[p];
    }

    private float worldY(int p) {
        return owner[p].effect.local ? owner[p].y + py[p] : py[p];
    }

    private float worldZ(int p) {
        return owner[p].effect.local ? owner[p].z + pz[p] : pz[p];
    }

    /**
     * Spawns this step's particles. Curves are evaluated first with particle age 0 and lifetime 1
     * in v[0] and v[1], so rate and maximum expressions can use them.
     */
    private void emit(Emitter e, float step) {
        var f = e.effect;
        float[] v = e.v;
        v[0] = 0.0f;
        v[1] = 1.0f;
        for (var c : f.curves) {
            c.apply(v);
        }
        // carry acts as a flag here; it is cleared only by a pause in updateEmitter, so continuous
        // activity gives a single burst.
        if (f.instant) {
            // an instant emitter bursts once, until a pause resets the carry
            if (e.carry != 0.0f) {
                return;
            }
            e.carry = 1.0f;
            int n = (int) f.rate.get(v);
            // Bursts of one particle are never thinned; larger bursts scale by density and amount
            // but keep at least one, so 20 at density 0.5 gives 10.
            if (n > 1) {
                n = Math.max(1, Math.round(n * density() * e.amount));
            }
            for (int i = 0; i < n; i++) {
                spawn(e);
            }
            return;
        }
        // Read before spawning; particles spawned this step count toward e.live, so the loop stops
        // at the cap.
        int max = (int) f.maxParticles.get(v);
        // Fractional particles carry over between ticks: at 30 per second with step 0.05 the carry
        // gains 1.5, one spawns and 0.5 remains, and the next tick spawns two.
        e.carry += f.rate.get(v) * step * density() * e.amount;
        int n = (int) e.carry;
        e.carry -= n;
        for (int i = 0; i < n && e.live < max; i++) {
            spawn(e);
        }
    }

    /**
     * Allocates a slot and initialises one particle. Beyond the budget or CAPACITY the call
     * quietly does nothing, which also skips its start events.
     */
    private void spawn(Emitter e) {
        if (count >= limit()) {
            return;
        }
        int p;
        // Released slots are reused first, so high only grows when no gaps remain.
        if (freeCount > 0) {
            p = free[--freeCount];
        } else {
            if (high >= CAPACITY) {
                return;
            }
            p = high++;
        }
        var f = e.effect;
        float[] v = e.v;
        // The same four randoms go into the particle's arrays and into v[2]..v[5], so expressions
        // below see the values load() will restore later.
        float rand1 = HordeMolang.random(), rand2 = HordeMolang.random();
        float rand3 = HordeMolang.random(), rand4 = HordeMolang.random();
        r1[p] = rand1;
        r2[p] = rand2;
        r3[p] = rand3;
        r4[p] = rand4;
        v[2] = rand1;
        v[3] = rand2;
        v[4] = rand3;
        v[5] = rand4;
        // Offset in the emitter's local frame with its x negated; cx, cy, cz are kept as the
        // shape's centre for outward directions.
        float cx = -f.offset[0].get(v), cy = f.offset[1].get(v), cz = f.offset[2].get(v);
        float lx = cx, ly = cy, lz = cz;
        switch (f.shape) {
            case SHAPE_SPHERE -> {
                // A solid sphere scales radius by a random factor; a surface-only one keeps the
                // full radius.
                float r = f.radius.get(v) * (f.surface ? 1.0f : HordeMolang.random());
                float theta = TAU * HordeMolang.random();
                float phi = TAU * HordeMolang.random();
                float sinPhi = class_3532.method_15374(phi);
                lx += r * class_3532.method_15362(theta) * sinPhi;
                ly += r * class_3532.method_15362(phi);
                lz += r * class_3532.method_15374(theta) * sinPhi;
            }
            case SHAPE_DISC -> {
                // A zero-length normal falls back to straight up, so the disc lies flat.
                float nx = f.normal[0].get(v), ny = f.normal[1].get(v), nz = f.normal[2].get(v);
                float n = class_3532.method_15355(nx * nx + ny * ny + nz * nz);
                if (n < 1.0e-4f) {
                    nx = 0.0f;
                    ny = 1.0f;
                    nz = 0.0f;
                    n = 1.0f;
                }
                nx /= n;
                ny /= n;
                nz /= n;
                float r = f.radius.get(v) * (f.surface ? 1.0f : HordeMolang.random());
                float theta = TAU * HordeMolang.random();
                // Random point on the circle of radius r, given in disc coordinates u, w before
                // being turned into local space.
                float u = r * class_3532.method_15362(theta), w = r * class_3532.method_15374(theta);
                // two axes spanning the disc's plane
                float ax = Math.abs(ny) > 0.9f ? 1.0f : -nz;
                // For a nearly vertical normal the first axis is world x; otherwise it is (-nz,
                // 0, nx), which is perpendicular to the normal. The second axis is the cross
                // product of normal and first axis.
                float ay = 0.0f;
                float az = Math.abs(ny) > 0.9f ? 0.0f : nx;
                float al = class_3532.method_15355(ax * ax + ay * ay + az * az);
                ax /= al;
                ay /= al;
                az /= al;
                float bx = ny * az - nz * ay, by = nz * ax - nx * az, bz = nx * ay - ny * ax;
                lx += ax * u + bx * w;
                ly += ay * u + by * w;
                lz += az * u + bz * w;
            }
            case SHAPE_BOX -> {
                float hx = f.half[0].get(v), hy = f.half[1].get(v), hz = f.half[2].get(v);
                // Uniform point in the box spanned by the half dimensions; surface-only effects
                // then move one random axis out to a face.
                float ox = (HordeMolang.random() * 2.0f - 1.0f) * hx;
                float oy = (HordeMolang.random() * 2.0f - 1.0f) * hy;
                float oz = (HordeMolang.random() * 2.0f - 1.0f) * hz;
                if (f.surface) {
                    // push one axis out to a face
                    int side = (int) (HordeMolang.random() * 3.0f);
                    // Side is 0, 1 or 2 because random() times 3 is truncated.
                    float sign = HordeMolang.random() < 0.5f ? -1.0f : 1.0f;
                    if (side == 0) {
                        ox = sign * hx;
                    } else if (side == 1) {
                        oy = sign * hy;
                    } else {
                        oz = sign * hz;
                    }
                }
                lx += ox;
                ly += oy;
                lz += oz;
            }
            default -> {
            }
        }
        float scale = e.scale;
        // Local offsets mapped to world axes and scaled: local x goes along right and local z
        // along minus forward. Facing +z, local (1, 0, 0) becomes world (-1, 0, 0).
        float wx = (lx * e.rightX - lz * e.forwardX) * scale, wy = ly * scale,
                wz = (lx * e.rightZ - lz * e.forwardZ) * scale;
        float dirX, dirY, dirZ;
        // Custom directions are turned into world space the same way as positions, but without
        // scale.
        if (f.directionMode == DIR_CUSTOM) {
            float ldx = f.direction[0].get(v), ldy = f.direction[1].get(v), ldz = f.direction[2].get(v);
            dirX = ldx * e.rightX - ldz * e.forwardX;
            dirY = ldy;
            dirZ = ldx * e.rightZ - ldz * e.forwardZ;
        } else {
            // away from (or towards) the shape's centre
            float sign = f.directionMode == DIR_IN ? -1.0f : 1.0f;
            // Outward and inward directions run from the shape's centre to the spawn point; a
            // point shape measures from the emitter itself, ignoring its offset.
            float ox = f.shape == SHAPE_POINT ? 0.0f : cx;
            float oy = f.shape == SHAPE_POINT ? 0.0f : cy;
            float oz = f.shape == SHAPE_POINT ? 0.0f : cz;
            dirX = (wx - (ox * e.rightX - oz * e.forwardX) * scale) * sign;
            dirY = (wy - oy * scale) * sign;
            dirZ = (wz - (ox * e.rightZ - oz * e.forwardZ) * scale) * sign;
            // A particle spawned exactly at the centre has no outward direction, so it gets a
            // random one.
            if (dirX == 0.0f && dirY == 0.0f && dirZ == 0.0f) {
                dirX = HordeMolang.random() - 0.5f;
                dirY = HordeMolang.random() - 0.5f;
                dirZ = HordeMolang.random() - 0.5f;
            }
        }
        // Direction is normalised so speed alone sets the launch velocity; vectors shorter than
        // 1e-5 are zeroed.
        float length = class_3532.method_15355(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // Parametric particles have their position set every tick, so they start with no speed.
        float speed = f.parametric != null ? 0.0f : f.speed.get(v) * scale;
        if (length > 1.0e-5f) {
            dirX /= length;
            dirY /= length;
            dirZ /= length;
        } else {
            dirX = dirY = dirZ = 0.0f;
        }
        // Owner is set before any event fires, because a particle event reads owner[p] to find the
        // spawn position.
        owner[p] = e;
        e.live++;
        count++;
        if (f.additive) {
            additive++;
        }
        // Local particles store their offset only; world ones store emitter position plus offset,
        // fixed at spawn.
        boolean local = f.local;
        px[p] = local ? wx : e.x + wx;
        py[p] = local ? wy : e.y + wy;
        pz[p] = local ? wz : e.z + wz;
        // Inherited velocity from the spawning particle is added without scaling and without the
        // direction.
        vx[p] = dirX * speed + (f.inheritVelocity ? e.sourceX : 0.0f);
        vy[p] = dirY * speed + (f.inheritVelocity ? e.sourceY : 0.0f);
        vz[p] = dirZ * speed + (f.inheritVelocity ? e.sourceZ : 0.0f);
        dx[p] = dirX;
        dy[p] = dirY;
        dz[p] = dirZ;
        age[p] = 0.0f;
        float lifetime = f.maxLife.get(v);
        // Lifetime 0 or less becomes 0.05 s; 2.5 s is the ceiling, so a 5 s lifetime runs 2.5 s.
        life[p] = lifetime <= 0.0f ? 0.05f : Math.min(lifetime, MAX_LIFE);
        // Slot 1 now holds the real lifetime, so the spin expressions below can read it.
        v[1] = life[p];
        rot[p] = -f.spin.get(v);
        rotV[p] = f.spinRate.get(v);
        // Start events fire after every particle array is filled, so children see the final
        // position and velocity.
        fire(e, f.onParticleStart, p);
    }

    /**
     * Releases a slot: decrements the owner's live count and the totals and pushes the slot onto
     * the free stack; high is not lowered.
     */
    private void remove(int p) {
        var e = owner[p];
        e.live--;
        if (e.effect.additive) {
            additive--;
        }
        owner[p] = null;
        count--;
        free[freeCount++] = p;
    }

    private static final int LIFE_ONCE = 0, LIFE_LOOP = 1, LIFE_EXPRESSION = 2;
    /**
     * Shape codes matching the values the Effect constructor writes into shape.
     */
    private static final int SHAPE_POINT = 0, SHAPE_SPHERE = 1, SHAPE_DISC = 2, SHAPE_BOX = 3;
    /**
     * Direction modes matching directionMode; custom is 2, the field's default.
     */
    private static final int DIR_OUT = 0, DIR_IN = 1, DIR_CUSTOM = 2;
    /**
     * Drawing styles matching the facing values chosen from facing_camera_mode.
     */
    private static final int FACE_CAMERA = 0, FACE_Y = 1, FACE_DIRECTION = 2, FACE_FLAT = 3;
    /**
     * Event kinds matching readEvents(); an unrecognised type is treated as a plain emitter.
     */
    private static final int EVENT_EMITTER = 0, EVENT_BOUND = 1, EVENT_PARTICLE = 2, EVENT_VELOCITY = 3;

    /**
     * Copies a particle's own variables (age, lifetime, randoms) into its emitter's slots.
     */
    private void load(int p, Emitter e) {
        // Writes the particle's age, lifetime and randoms into slots 0..5 of the shared v,
        // overwriting whatever the previous particle or emitter left there.
        float[] v = e.v;
        v[0] = age[p];
        v[1] = life[p];
        v[2] = r1[p];
        v[3] = r2[p];
        v[4] = r3[p];
        v[5] = r4[p];
    }

    /**
     * Moves every live particle by one step: ageing and death, optional curve updates, motion,
     * collision, rotation, facing direction and particle timeline events.
     */
    private void advance(float seconds) {
        for (int p = 0; p < high; p++) {
            Emitter e = owner[p];
            if (e == null) {
                continue;
            }
            var f = e.effect;
            float[] v = e.v;
            float step = seconds * e.speed;
            // The age before this step bounds the particle timeline window below.
            float before = age[p];
            age[p] = before + step;
            // Slot 6 is set after load() to the emitter age, matching how emit() and drawPass()
            // see it.
            load(p, e);
            v[6] = e.age;
            // Expiry by age or by the kill expression; end events fire before remove() because
            // fire() reads owner[p] for the particle's position.
            if (age[p] >= life[p] || (f.kill != null && f.kill.get(v) != 0.0f)) {
                fire(e, f.onParticleEnd, p);
                remove(p);
                continue;
            }
            // Without motionCurves, curve slots keep whatever the last particle or emit evaluation
            // wrote.
            if (f.motionCurves) {
                for (var c : f.curves) {
                    c.apply(v);
                }
            }

            float scale = e.scale;
            // Parametric positions use the current emitter frame, so turning or moving the emitter
            // moves these particles with it.
            if (f.parametric != null) {
                // the position is given directly; velocity is inferred from the move
                float lx = f.parametric[0].get(v), ly = f.parametric[1].get(v), lz = f.parametric[2].get(v);
                float wx = (lx * e.rightX - lz * e.forwardX) * scale, wy = ly * scale,
                        wz = (lx * e.rightZ - lz * e.forwardZ) * scale;
                boolean local = f.local;
                float nx = local ? wx : e.x + wx, ny = local ? wy : e.y + wy, nz = local ? wz : e.z + wz;
                // Velocity is the distance moved over the step, with the step floored at 1e-4 so a
                // zero-speed emitter does not divide by zero.
                vx[p] = (nx - px[p]) / Math.max(step, 1.0e-4f);
                vy[p] = (ny - py[p]) / Math.max(step, 1.0e-4f);
                vz[p] = (nz - pz[p]) / Math.max(step, 1.0e-4f);
                px[p] = nx;
                py[p] = ny;
                pz[p] = nz;
            } else {
                // Explicit Euler step: drag damps the old velocity, then acceleration is added and
                // position moves by the new velocity.
                float drag = f.drag.get(v);
                float ax = f.acceleration[0].get(v) * scale;
                float ay = f.acceleration[1].get(v) * scale;
                float az = f.acceleration[2].get(v) * scale;
                // Drag shrinks velocity by drag times step, never below zero: drag 2 over 0.05 s
                // keeps 0.9.
                float keep = Math.max(0.0f, 1.0f - drag * step);
                vx[p] = vx[p] * keep + ax * step;
                vy[p] = vy[p] * keep + ay * step;
                vz[p] = vz[p] * keep + az * step;
                px[p] += vx[p] * step;
                py[p] += vy[p] * step;
                pz[p] += vz[p] * step;
                // Collision only against the flat ground height; local particles add the emitter's
                // y to compare in world space.
                if (f.collides && py[p] + (f.local ? e.y : 0.0f) < e.ground + f.collisionRadius) {
                    if (f.expireOnContact) {
                        fire(e, f.onParticleEnd, p);
                        remove(p);
                        continue;
                    }
                    // bounce off the ground
                    py[p] = e.ground + f.collisionRadius - (f.local ? e.y : 0.0f);
                    // The particle is set back onto the surface and its vertical speed reversed
                    // and scaled by restitution: falling at 4 with restitution 0.5 bounces up at
                    // 2.
                    vy[p] = -vy[p] * f.restitution;
                    // Sliding friction reduces horizontal speed by collision drag times step,
                    // never below zero.
                    float rub = Math.max(0.0f, 1.0f - f.collisionDrag * step);
                    vx[p] *= rub;
                    vz[p] *= rub;
                }
            }

            // A parametric rotation sets the angle outright; otherwise angular speed integrates
            // acceleration minus drag.
            if (f.rotation != null) {
                rot[p] = -f.rotation.get(v);
            } else {
                // Drag is proportional to the current angular speed, so rotation_acceleration 0
                // with drag 1 halves speed over about 0.7 s.
                rotV[p] += (f.rotationAcceleration.get(v) - rotV[p] * f.rotationDrag.get(v)) * step;
                rot[p] -= rotV[p] * step;
            }

            // Only direction-facing particles maintain dx, dy, dz each tick; other styles keep the
            // spawn values unused.
            if (f.facing == FACE_DIRECTION) {
                // keep the last direction while the particle moves slower than the threshold
                if (f.customView) {
                    // A custom view direction is evaluated afresh each tick and not normalised
                    // here; drawPass normalises it.
                    dx[p] = f.view[0].get(v);
                    dy[p] = f.view[1].get(v);
                    dz[p] = f.view[2].get(v);
                } else {
                    float speed = vx[p] * vx[p] + vy[p] * vy[p] + vz[p] * vz[p];
                    // Heading only updates above the larger of a tiny floor and the minimum speed;
                    // slower particles keep the previous heading.
                    if (speed > Math.max(1.0e-6f, f.minSpeed * f.minSpeed)) {
                        float length = class_3532.method_15355(speed);
                        dx[p] = vx[p] / length;
                        dy[p] = vy[p] / length;
                        dz[p] = vz[p] / length;
                    }
                }
            }

            // Fires entries with time after the previous age and up to the new age, so an entry at
            // exactly 0 never fires for particles.
            for (int i = 0; i < f.particleTimes.length; i++) {
                if (f.particleTimes[i] > before && f.particleTimes[i] <= age[p]) {
                    fire(e, f.particleTimeline[i], p);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Rendering
    // ---------------------------------------------------------------------------------------------

    private static final class_1921 ALPHA = layer("ralrovio_horde_snow", class_4668.field_21370,
            class_4668.field_21348);
    /**
     * Same as ALPHA except for the transparency state, used for additive effects.
     */
    private static final class_1921 ADD = layer("ralrovio_horde_snow_add", class_4668.field_21366,
            class_4668.field_21348);
    // drawn on top, regardless of depth
    private static final class_1921 OVER = layer("ralrovio_horde_snow_over", class_4668.field_21370,
            class_4668.field_21346);
    /**
     * Depth-ignoring layer with the additive transparency state, used by drawOver() for glow.
     */
    private static final class_1921 OVER_ADD = layer("ralrovio_horde_snow_over_add", class_4668.field_21366,
            class_4668.field_21346);

    /**
     * Builds a quad layer over the block atlas from a transparency and a depth state; every other
     * state, the vertex format and the buffer size are the same for all four layers.
     */
    private static class_1921 layer(String name, class_4668.class_4685 transparency, class_4668.class_4672 depth) {
        return class_1921.method_24049(name, class_290.field_1575, class_293.class_5596.field_27382, 131072, false,
                false,
                class_1921.class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(class_757::method_34543))
                        .method_34577(new class_4668.class_4683(class_1059.field_17898, false, false))
                        .method_23615(transparency).method_23604(depth).method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350).method_23617(false));
    }

    /**
     * Ends the four layers in a fixed order: the normal alpha and additive passes first, then the
     * two layers drawn over everything.
     */
    static void flush(class_4597.class_4598 immediate) {
        immediate.method_22994(ALPHA);
        immediate.method_22994(ADD);
        immediate.method_22994(OVER_ADD);
        immediate.method_22994(OVER);
    }

    /**
     * Looks up the texture registered under the block atlas id, returning it only when it is an
     * atlas, otherwise null.
     */
    private static class_1059 atlas() {
        class_1044 texture = class_310.method_1551().method_1531().method_4619(class_1059.field_17898);
        return texture instanceof class_1059 atlas ? atlas : null;
    }

    /**
     * Set only during draw() and drawOver(); quad() writes to it, so picture methods must run
     * inside those calls.
     */
    private class_4588 buffer;
    private Matrix4f matrix;
    /**
     * Camera basis handed to draw(); picture(), aligned() and camera-facing particles read it.
     */
    private Vector3f right, up;
    /**
     * Atlas found by the latest draw(); drawOver() and resolve() depend on it, and drawOver()
     * returns early when it is null.
     */
    private class_1059 currentAtlas;

    private final float[] rgba = new float[4];
    /**
     * Camera position from the latest draw(); every quad is placed relative to it.
     */
    private float camX, camY, camZ;

    /**
     * Draws all particles for one frame. Camera-relative coordinates are used for every vertex, so
     * matrix must not translate by the camera again. The extra runnable draws while the alpha
     * buffer is current.
     */
    void draw(class_4597 consumers, Matrix4f matrix, class_243 camera,
              Vector3f right, Vector3f up, Runnable extra) {
        // Without an atlas nothing is drawn and currentAtlas stays null, which makes a following
        // drawOver() return early.
        this.currentAtlas = atlas();
        if (this.currentAtlas == null) {
            return;
        }
        this.matrix = matrix;
        this.right = right;
        this.up = up;
        camX = (float) camera.field_1352;
        camY = (float) camera.field_1351;
        camZ = (float) camera.field_1350;

        // Alpha particles are drawn first, then extra, then the additive pass, so additive glows
        // are submitted after the bodies they brighten.
        buffer = consumers.getBuffer(ALPHA);
        drawPass(false);
        if (extra != null) {
            extra.run();
        }
        // The additive pass is skipped entirely when no live particle is additive.
        if (additive > 0) {
            buffer = consumers.getBuffer(ADD);
            drawPass(true);
        }
        // Cleared so that quad() calls outside draw or drawOver fail instead of writing into a
        // stale buffer.
        buffer = null;
    }

    /**
     * Draws the glow and the bodies through the layers that ignore depth.
     */
    void drawOver(class_4597 consumers, Runnable glow, Runnable bodies) {
        // Uses the camera and atlas from the last draw(); the glow runnable writes to the additive
        // depth-ignoring layer and bodies to the alpha one.
        if (currentAtlas == null) {
            return;
        }
        buffer = consumers.getBuffer(OVER_ADD);
        glow.run();
        buffer = consumers.getBuffer(OVER);
        bodies.run();
        buffer = null;
    }

    /**
     * Emits one quad per visible particle whose effect matches the pass. Curves are re-evaluated
     * per particle because v is shared.
     */
    private void drawPass(boolean add) {
        for (int p = 0; p < high; p++) {
            Emitter e = owner[p];
            if (e == null) {
                continue;
            }
            var f = e.effect;
            if (f.additive != add) {
                continue;
            }
            // Resolving the sprite also refreshes hidden after a reload.
            var sprite = f.sprite(currentAtlas);
            if (f.hidden) {
                continue;
            }

            // Camera-relative position; this vector is also the view line that direction-facing
            // quads use.
            float x = worldX(p) - camX, y = worldY(p) - camY, z = worldZ(p) - camZ;
            // culled by distance before anything is evaluated
            float distance2 = x * x + y * y + z * z;
            // Skips particles beyond 72 blocks or within 2.5 blocks before any expression is
            // evaluated.
            if (distance2 > DRAW_DISTANCE2 || distance2 < 6.25f) {
                continue;
            }

            float[] v = e.v;
            // Loaded before curves, so size, colour and UV expressions see this particle's age and
            // randoms.
            load(p, e);
            v[6] = e.age;
            for (var c : f.curves) {
                c.apply(v);
            }
            // Half-extents of the quad: a JSON size of 0.3 at scale 1 gives 0.2 in each direction
            // from the centre.
            float hx = f.sizeX.get(v) / 1.5f * e.scale, hy = f.sizeY.get(v) / 1.5f * e.scale;
            // A zero size on either axis draws nothing, so no degenerate quads are sent.
            if (hx == 0.0f || hy == 0.0f) {
                continue;
            }

            // Fills rgba; the alpha in rgba[3] already includes the emitter's alpha.
            color(f, v, e);
            // fade out close to the camera
            if (distance2 < 20.25f) {
                // Between 2.5 and 4.5 blocks the alpha ramps up linearly: at 3.5 blocks it is
                // halved.
                rgba[3] *= (class_3532.method_15355(distance2) - NEAR_GONE) / (NEAR_CLEAR - NEAR_GONE);
            }
            // Nearly transparent particles are dropped so they cost no vertices.
            if (rgba[3] < 0.1f) {
                continue;
            }

            float u0 = f.baseU.get(v), v0 = f.baseV.get(v);
            float us = f.sizeU.get(v), vs = f.sizeV.get(v);
            // Each frame adds one step to the base UV. stretch spreads frames over the lifetime;
            // otherwise frames run at fps, either held on the last frame or wrapped when looping.
            if (f.flipbook) {
                int last = (int) f.maxFrame.get(v) - 1;
                int frame;
                // Stretched over life: max_frame 5 gives last = 4, and at half its life a particle
                // shows frame (int)(0.5 * 5) = 2.
                if (f.stretch) {
                    frame = Math.min(last, (int) (age[p] / life[p] * (last + 1)));
                } else {
                    // With fps 10 and age 0.25, at = 2.5, frame 2; with loop and at = 5.5 against
                    // last = 4, frame 0.
                    float at = age[p] * f.fps.get(v);
                    frame = !f.loop && at >= last ? last : (last > 0 ? (int) (at % (last + 1)) : 0);
                }
                u0 += frame * f.stepU.get(v);
                v0 += frame * f.stepV.get(v);
            }
            // UVs are proportions of the JSON texture size mapped into the sprite's atlas region;
            // u0 8 and us 8 on a 16-wide texture give its right half.
            float spanU = sprite.method_4577() - sprite.method_4594();
            float spanV = sprite.method_4575() - sprite.method_4593();
            float minU = sprite.method_4594() + u0 / f.textureWidth * spanU;
            float maxU = sprite.method_4594() + (u0 + us) / f.textureWidth * spanU;
            float minV = sprite.method_4593() + v0 / f.textureHeight * spanV;
            float maxV = sprite.method_4593() + (v0 + vs) / f.textureHeight * spanV;

            int argb = pack(rgba[0], rgba[1], rgba[2], rgba[3]);
            switch (f.facing) {
                // upright, turned only about the vertical axis
                case FACE_Y -> {
                    // The camera's right vector is flattened onto the horizontal plane, so the
                    // quad stays upright while turning to face the camera.
                    float h = class_3532.method_15355(right.x * right.x + right.z * right.z);
                    float rx = h < 1.0e-4f ? 1.0f : right.x / h, rz = h < 1.0e-4f ? 0.0f : right.z / h;
                    // The particle's rotation spins the quad within its vertical plane.
                    float cos = class_3532.method_15362(rot[p] * RAD), sin = class_3532.method_15374(rot[p] * RAD);
                    quad(x, y, z, rx * hx * cos, hx * sin, rz * hx * cos,
                            -rx * hy * sin, hy * cos, -rz * hy * sin,
                            minU, minV, maxU, maxV, argb);
                }
                // stretched along the particle's direction, opened towards the camera
                case FACE_DIRECTION -> {
                    // Direction-facing quads run along the stored heading; a zero heading is
                    // skipped.
                    float ax = dx[p], ay = dy[p], az = dz[p];
                    float l = class_3532.method_15355(ax * ax + ay * ay + az * az);
                    if (l < 1.0e-5f) {
                        continue;
                    }
                    ax /= l;
                    ay /= l;
                    az /= l;
                    // The width axis is heading crossed with the view line, so the quad opens
                    // towards the camera; a heading pointing straight at the camera is skipped.
                    float bx = ay * z - az * y, by = az * x - ax * z, bz = ax * y - ay * x;
                    float b = class_3532.method_15355(bx * bx + by * by + bz * bz);
                    if (b < 1.0e-5f) {
                        continue;
                    }
                    bx /= b;
                    by /= b;
                    bz /= b;
                    quad(x, y, z, ax * hx, ay * hx, az * hx, bx * hy, by * hy, bz * hy,
                            minU, minV, maxU, maxV, argb);
                }
                // flat in the emitter's horizontal plane
                case FACE_FLAT -> quad(x, y, z,
                        e.rightX * hx, 0.0f, e.rightZ * hx,
                        -e.forwardX * hy, 0.0f, -e.forwardZ * hy,
                        minU, minV, maxU, maxV, argb);
                // camera-facing, rotated by the particle's rotation
                default -> {
                    // Rotates the camera's right and up vectors by the particle angle within the
                    // view plane.
                    float cos = class_3532.method_15362(rot[p] * RAD), sin = class_3532.method_15374(rot[p] * RAD);
                    float ax = right.x * cos + up.x * sin, ay = right.y * cos + up.y * sin,
                            az = right.z * cos + up.z * sin;
                    float bx = up.x * cos - right.x * sin, by = up.y * cos - right.y * sin,
                            bz = up.z * cos - right.z * sin;
                    quad(x, y, z, ax * hx, ay * hx, az * hx, bx * hy, by * hy, bz * hy,
                            minU, minV, maxU, maxV, argb);
                }
            }
        }
    }

    /**
     * Works out the particle colour: gradient when present, otherwise constant or expression
     * colour, otherwise white. An emitter tint then replaces the hue, and the emitter alpha
     * multiplies the result.
     */
    private void color(Effect f, float[] v, Emitter e) {
        float r = 1, g = 1, b = 1, a = 1;
        if (f.gradient != null) {
            // The interpolant is read after load() and curves, so it can follow the particle's
            // age.
            float t = f.interpolant.get(v);
            // the first key past the interpolant; outside the keys the end stop holds
            var keys = f.gradientKeys;
            int n = keys.length;
            int i = 0;
            // i ends at the first key above t. Keys [0, 0.5, 1] with t = 0.75 give i = 2, blending
            // stops 1 and 2 by share (0.75 - 0.5) / 0.5 = 0.5.
            while (i < n && keys[i] <= t) {
                i++;
            }
            // Before the first key or at or past the last, the end stop's colour holds unchanged.
            if (i == 0 || i == n) {
                int k = (i == 0 ? 0 : n - 1) * 4;
                r = f.gradient[k];
                g = f.gradient[k + 1];
                b = f.gradient[k + 2];
                a = f.gradient[k + 3];
            } else {
                // The 1e-5 floor avoids dividing by zero when two stops share a key.
                float share = (t - keys[i - 1]) / Math.max(1.0e-5f, keys[i] - keys[i - 1]);
                int k0 = (i - 1) * 4, k1 = i * 4;
                r = f.gradient[k0] + (f.gradient[k1] - f.gradient[k0]) * share;
                g = f.gradient[k0 + 1] + (f.gradient[k1 + 1] - f.gradient[k0 + 1]) * share;
                b = f.gradient[k0 + 2] + (f.gradient[k1 + 2] - f.gradient[k0 + 2]) * share;
                a = f.gradient[k0 + 3] + (f.gradient[k1 + 3] - f.gradient[k0 + 3]) * share;
            }
        } else if (f.color != null) {
            // Fixed colour from a hex string or an array of expressions, re-evaluated per
            // particle.
            r = f.color[0].get(v);
            g = f.color[1].get(v);
            b = f.color[2].get(v);
            a = f.color[3].get(v);
        }
        if (e.tint >= 0) {
            // keep the pixel's brightness, take the tint's hue, and whiten the brightest parts a little
            float light = 0.30f * r + 0.59f * g + 0.11f * b;
            // Brightness is weighted 0.30 red, 0.59 green and 0.11 blue; at 0.7 and above the tint
            // is at full strength.
            float body = Math.min(1.0f, light / 0.7f);
            // Above 0.7 brightness, up to 35% whitening is mixed in. White tinted red gives (1,
            // 0.35, 0.35), and mid grey 0.5 gives 0.714 times the tint with no whitening.
            float pale = light > 0.7f ? ((light - 0.7f) / 0.3f) * 0.35f : 0.0f;
            r = e.tintR * body;
            g = e.tintG * body;
            b = e.tintB * body;
            r += (1.0f - r) * pale;
            g += (1.0f - g) * pale;
            b += (1.0f - b) * pale;
        }
        // Written into the shared rgba array, which drawPass reads straight after, so color() must
        // not be interleaved with another particle's call.
        rgba[0] = r;
        rgba[1] = g;
        rgba[2] = b;
        rgba[3] = a * e.alpha;
    }

    /**
     * Packs to ARGB bytes with each channel clipped to 0..255 after truncation, so alpha 0.5
     * becomes 127.
     */
    private static int pack(float r, float g, float b, float a) {
        return class_3532.method_15340((int) (a * 255.0f), 0, 255) << 24
                | class_3532.method_15340((int) (r * 255.0f), 0, 255) << 16
                | class_3532.method_15340((int) (g * 255.0f), 0, 255) << 8
                | class_3532.method_15340((int) (b * 255.0f), 0, 255);
    }

    /**
     * Emits four vertices at centre ± a ± b, with a running towards maxU and b towards minV. The
     * vertices are transformed by the current matrix and written to whichever buffer draw or
     * drawOver selected.
     */
    private void quad(float x, float y, float z, float ax, float ay, float az, float bx, float by, float bz,
                      float minU, float minV, float maxU, float maxV, int argb) {
        var b = buffer;
        var m = matrix;
        // Corners in the order +a-b, +a+b, -a+b, -a-b, paired with UV corners (maxU, maxV), (maxU,
        // minV), (minU, minV), (minU, maxV).
        b.method_22918(m, x + ax - bx, y + ay - by, z + az - bz).method_22913(maxU, maxV).method_39415(argb);
        b.method_22918(m, x + ax + bx, y + ay + by, z + az + bz).method_22913(maxU, minV).method_39415(argb);
        b.method_22918(m, x - ax + bx, y - ay + by, z - az + bz).method_22913(minU, minV).method_39415(argb);
        b.method_22918(m, x - ax - bx, y - ay - by, z - az - bz).method_22913(minU, maxV).method_39415(argb);
    }

    // ---------------------------------------------------------------------------------------------
    // Direct drawing — literal textures, no compilation at all
    // ---------------------------------------------------------------------------------------------

    /**
     * A texture drawn straight from the block atlas, with no effect behind it. Sizes and steps are in
     * texture pixels; {@code frames} frames are stepped through at {@code fps}.
     */
    static final class Picture {
        /**
         * Atlas sprite id; resolve() looks it up and caches it per generation, like
         * Effect.sprite().
         */
        final class_2960 texture;
        /**
         * Full texture size in pixels; UVs are divided by it to map into the sprite.
         */
        final float width, height;
        /**
         * frameU and frameV are one frame's size; stepU and stepV are the offset added per frame.
         */
        final float frameU, frameV, stepU, stepV;
        final float fps;
        final int frames;
        /**
         * Top-left of the first frame, set by from(); it is shared state, so every later draw of
         * this picture uses the latest values.
         */
        private float baseU, baseV;
        private class_1058 sprite;
        private int spriteGeneration = -1;
        private boolean missing;

        /**
         * Places the texture under the "cobblemon" namespace.
         */
        Picture(String texture, int width, int height, int frameU, int frameV,
                int stepU, int stepV, int frames, float fps) {
            this("cobblemon", texture, width, height, frameU, frameV, stepU, stepV, frames, fps);
        }

        /**
         * Ints are stored as floats so the UV arithmetic in drawPicture() stays in floating point.
         */
        Picture(String namespace, String texture, int width, int height, int frameU, int frameV,
                int stepU, int stepV, int frames, float fps) {
            this.texture = class_2960.method_60655(namespace, texture);
            this.width = width;
            this.height = height;
            this.frameU = frameU;
            this.frameV = frameV;
            this.stepU = stepU;
            this.stepV = stepV;
            this.frames = frames;
            this.fps = fps;
        }

        /**
         * Moves the first frame's corner and returns the same picture for chaining; it does not
         * copy it.
         */
        Picture from(int u, int v) {
            baseU = u;
            baseV = v;
            return this;
        }
    }

    /**
     * A horizontal quad, laid flat.
     */
    void flat(Picture p, float x, float y, float z, float size, int argb) {
        // Pictures whose texture is not in the atlas are skipped without drawing.
        if (!resolve(p)) {
            return;
        }
        // Axes are fixed to world x and z at the given size, and time 0 pins an animated picture
        // to frame 0.
        drawPicture(p, x - camX, y - camY, z - camZ,
                size, 0, 0, 0, 0, size, argb, 0);
    }

    /**
     * A camera-facing quad rotated {@code degrees} in the view plane.
     */
    void picture(Picture p, float x, float y, float z, float size, float degrees, int argb, float time) {
        // Must run during draw or drawOver, since it reads the camera basis, position and atlas
        // they set.
        if (!resolve(p)) {
            return;
        }
        float rx = x - camX, ry = y - camY, rz = z - camZ;
        // Same rotation of right and up as camera-facing particles: 90 degrees turns the width
        // axis onto up.
        float cos = class_3532.method_15362(degrees * RAD), sin = class_3532.method_15374(degrees * RAD);
        // size is applied as a half-extent, so the square spans twice size on each side.
        float ax = cos * right.x + sin * up.x, ay = cos * right.y + sin * up.y, az = cos * right.z + sin * up.z;
        float bx = cos * up.x - sin * right.x, by = cos * up.y - sin * right.y, bz = cos * up.z - sin * right.z;
        drawPicture(p, rx, ry, rz, ax * size, ay * size, az * size, bx * size, by * size, bz * size,
                argb, time);
    }

    /**
     * One edge along a direction, the other perpendicular to it and to the view.
     */
    void aligned(Picture p, float x, float y, float z, float dirX, float dirY, float dirZ,
                 float length, float width, int argb, float time) {
        // dir is used unnormalised, so length is multiplied by its magnitude; the width axis is
        // normalised.
        if (!resolve(p)) {
            return;
        }
        float rx = x - camX, ry = y - camY, rz = z - camZ;
        // Width axis is dir crossed with the camera-to-point vector, keeping the strip turned
        // towards the viewer.
        float bx = dirY * rz - dirZ * ry, by = dirZ * rx - dirX * rz, bz = dirX * ry - dirY * rx;
        float b = class_3532.method_15355(bx * bx + by * by + bz * bz);
        // Nothing is drawn when dir points straight along the view line, as the cross product
        // vanishes.
        if (b < 1.0e-5f) {
            return;
        }
        bx /= b;
        by /= b;
        bz /= b;
        drawPicture(p, rx, ry, rz, dirX * length, dirY * length, dirZ * length,
                bx * width, by * width, bz * width, argb, time);
    }

    /**
     * Refreshes the cached sprite after a reload, then returns false when it matches
     * class_1047.method_4539()'s id.
     */
    private boolean resolve(Picture p) {
        if (p.spriteGeneration != generation || p.sprite == null) {
            p.spriteGeneration = generation;
            // Uses the atlas from the latest draw(), which must have found one.
            p.sprite = currentAtlas.method_4608(p.texture);
            p.missing = p.sprite.method_45851().method_45816().equals(class_1047.method_4539());
        }
        return !p.missing;
    }

    /**
     * Maps the current frame into the sprite and emits one quad; callers pass camera-relative
     * centre coordinates and half-extent axes.
     */
    private void drawPicture(Picture p, float x, float y, float z,
                             float ax, float ay, float az, float bx, float by, float bz,
                             int argb, float time) {
        var s = p.sprite;
        // Frames advance at fps and wrap after the last: fps 8, 4 frames and time 0.6 give
        // (int)4.8 % 4 = 0.
        int frame = p.frames > 1 ? (int) (time * p.fps) % p.frames : 0;
        // u and w are the frame's top-left in texture pixels; the step is multiplied by the frame
        // index.
        float u = p.baseU + frame * p.stepU, w = p.baseV + frame * p.stepV;
        float spanU = s.method_4577() - s.method_4594(), spanV = s.method_4575() - s.method_4593();
        // Pixels to atlas UVs: with width 32, u 16 and frameU 16, the right half of the sprite is
        // used.
        float minU = s.method_4594() + u / p.width * spanU;
        float maxU = s.method_4594() + (u + p.frameU) / p.width * spanU;
        float minV = s.method_4593() + w / p.height * spanV;
        float maxV = s.method_4593() + (w + p.frameV) / p.height * spanV;
        quad(x, y, z, ax, ay, az, bx, by, bz, minU, minV, maxU, maxV, argb);
    }

}
