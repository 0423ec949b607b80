/*
 * Lays out screens on a fixed 690 by 414 canvas that is centred in the window and scaled to fit,
 * so subclasses draw and place widgets in canvas units. guiScale, guiX and guiY are recomputed
 * from the current screen size on every call, so no layout state is cached. Subclasses wrap
 * drawing in beginCanvas and endCanvas. The mouse overrides turn incoming screen coordinates into
 * canvas coordinates before the base class hit-tests children, so input and drawing share one
 * space. screenX, screenY and screenSize convert the other way, and renderPokemonModel briefly
 * leaves the canvas to draw a model widget in screen space.
 */
package fr.ralrovio.mod.client.spawnzone;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_6382;

abstract class ScaledSpawnZoneScreen extends class_437 {
    protected static final int BASE_WIDTH = 690;
    protected static final int BASE_HEIGHT = 414;
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0D;
    private static final int BACK_X = 45;
    private static final int BACK_Y = 23;
    private static final int BACK_WIDTH = 99;
    private static final int BACK_HEIGHT = 26;
    private static final class_2960 BACK_TEXTURE = RalrovioCommon.getIdentifier("textures/gui/" + "trainer/global/back/menu_button_back_icon.png");
    private static final class_2960 BACK_HOVER_TEXTURE = RalrovioCommon.getIdentifier("textures/gui/" + "trainer/global/back/menu_button_back_icon_hover.png");

    protected ScaledSpawnZoneScreen(class_2561 title) {
        super(title);
    }

    /**
     * Pushes a transform that translates to the canvas origin and then scales, so later draws in
     * canvas units land centred on screen; each call must be paired with endCanvas, which pops it.
     */
    protected final void beginCanvas(class_332 context) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(this.guiX(), this.guiY(), 0.0f);
        float scale = (float)this.guiScale();
        context.method_51448().method_22905(scale, scale, 1.0f);
    }

    protected final void endCanvas(class_332 context) {
        context.method_51448().method_22909();
    }

    /**
     * Inverse of screenX: subtracts the canvas origin and divides by the scale, flooring so a
     * point just left of the origin maps to -1 rather than 0. E.g. with guiX 68 and scale 0.5,
     * screen x 100 gives floor(32 / 0.5) = 64.
     */
    protected final int localMouseX(double screenX) {
        return (int)Math.floor((screenX - (double)this.guiX()) / this.guiScale());
    }

    protected final int localMouseY(double screenY) {
        return (int)Math.floor((screenY - (double)this.guiY()) / this.guiScale());
    }

    protected final int screenX(int localX) {
        return this.guiX() + (int)Math.round((double)localX * this.guiScale());
    }

    protected final int screenY(int localY) {
        return this.guiY() + (int)Math.round((double)localY * this.guiScale());
    }

    /**
     * Clamped to at least 1 so a small size never rounds away to nothing at low scales.
     */
    protected final int screenSize(int localSize) {
        return Math.max(1, (int)Math.round((double)localSize * this.guiScale()));
    }

    /**
     * The button's bounds are canvas coordinates, which works because children receive mouse
     * positions already converted by the overrides below.
     */
    protected final void addThemedBackButton(Runnable action) {
        this.method_37063(new ThemedBackButton(action));
    }

    /**
     * Mouse coordinates arrive in canvas units and are converted back to screen units for the
     * widget. Returns before pushing anything when the widget is null; a RuntimeException from
     * rendering is swallowed, and the finally block pops so the transform stack stays balanced
     * either way.
     */
    protected final void renderPokemonModel(class_332 context, ModelWidget widget, int localMouseX, int localMouseY, float delta, float pitch, float yaw, float depth) {
        if (widget == null) {
            return;
        }
        context.method_51448().method_22903();
        try {
            // Undo the canvas transform so the widget renders in screen coordinates
            float inverseScale = (float)(1.0D / this.guiScale());
            // The canvas applied translate then scale, so undoing it takes the inverse scale first
            // and then the negative translation.
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0f);
            context.method_51448().method_46416((float)(-this.guiX()), (float)(-this.guiY()), 0.0f);
            context.method_51448().method_46416(0.0f, 0.0f, depth);
            widget.getRotationVector().set(pitch, yaw, 0.0f);
            widget.method_25394(context, this.screenX(localMouseX), this.screenY(localMouseY), delta);
        } catch (RuntimeException ignored) {
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * Fits the canvas into the window minus a 4-unit margin on each side, capped at 2 divided by
     * Minecraft's GUI scale so their product is at most 2. E.g. width 480, height 270, GUI scale
     * 4: the fits are 472/690 ≈ 0.684 and 262/414 ≈ 0.633, the cap is 0.5, so the scale is 0.5.
     */
    private double guiScale() {
        double availableWidth = Math.max(1.0D, (double)this.field_22789 - 8.0D);
        double availableHeight = Math.max(1.0D, (double)this.field_22790 - 8.0D);
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        double targetScale = 2.0D / Math.max(1.0D, minecraftGuiScale);
        return Math.min(targetScale, Math.min(availableWidth / (double)BASE_WIDTH, availableHeight / (double)BASE_HEIGHT));
    }

    /**
     * Centres the scaled canvas horizontally; with the example above, (480 - 345) / 2 = 67.5
     * rounds to 68.
     */
    private int guiX() {
        return (int)Math.round(((double)this.field_22789 - (double)BASE_WIDTH * this.guiScale()) / 2.0D);
    }

    /**
     * Same centring vertically, clamped at 0 so the top of the canvas never sits above the window.
     */
    private int guiY() {
        return Math.max(0, (int)Math.round(((double)this.field_22790 - (double)BASE_HEIGHT * this.guiScale()) / 2.0D));
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        super.method_16014(this.localMouseX(mouseX), this.localMouseY(mouseY));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(this.localMouseX(mouseX), this.localMouseY(mouseY), button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return super.method_25406(this.localMouseX(mouseX), this.localMouseY(mouseY), button);
    }

    /**
     * Drag deltas are distances, so they are divided by the scale on top of the position mapping.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        double scale = this.guiScale();
        return super.method_25403(this.localMouseX(mouseX), this.localMouseY(mouseY), button, deltaX / scale, deltaY / scale);
    }

    /**
     * Scroll amounts are passed unchanged because they are not screen distances.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(this.localMouseX(mouseX), this.localMouseY(mouseY), horizontalAmount, verticalAmount);
    }

    /**
     * Back button with its own textures at fixed canvas bounds; a click runs the supplied action.
     */
    private static final class ThemedBackButton extends class_4264 {
        private final Runnable action;

        private ThemedBackButton(Runnable action) {
            super(BACK_X, BACK_Y, BACK_WIDTH, BACK_HEIGHT, class_2561.method_43471("gui.back"));
            this.action = action;
        }

        public void method_25306() {
            this.action.run();
        }

        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            class_2960 texture = this.method_49606() ? BACK_HOVER_TEXTURE : BACK_TEXTURE;
            // The textures are 198 by 52, twice the 99 by 26 button, and are drawn whole into the
            // button's bounds.
            context.method_25293(texture, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364(), 0.0f, 0.0f, 198, 52, 198, 52);
            // The label is offset 38 right and 8 down inside the button.
            context.method_27535(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + 38, this.method_46427() + 8, -1);
        }

        protected void method_47399(class_6382 builder) {
            this.method_37021(builder);
        }
    }
}
