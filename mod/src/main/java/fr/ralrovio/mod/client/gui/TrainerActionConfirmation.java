/*
 * Runs a modal confirmation popup at fixed screen coordinates. open stores the texts and the
 * action, render paints the panel, and the input handlers either run the action or dismiss it. A
 * non-null action is the only open flag, so close just drops it, and the stored texts stay until
 * the next open. While open, every click and key is reported as handled, so nothing behind the
 * popup receives input. The focus flag picks which button the keyboard activates and which one
 * gets the highlight frame.
 */
package fr.ralrovio.mod.client.gui;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public final class TrainerActionConfirmation {
    private static final int X = 175;
    private static final int Y = 105;
    private static final int WIDTH = 390;
    private static final int HEIGHT = 212;
    private static final int CLOSE_X = 546;
    private static final int CLOSE_Y = 113;
    private static final int CLOSE_SIZE = 13;
    private static final int CANCEL_X = 207;
    private static final int CONFIRM_X = 377;
    private static final int BUTTON_Y = 267;
    private static final int BUTTON_WIDTH = 156;
    private static final int BUTTON_HEIGHT = 30;
    private static final class_2960 BACKGROUND = texture("guilds/guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 CLOSE = texture("ranks/popup/popup_icon_close.png");
    private static final class_2960 BUTTON = texture("ranks/popup/popup_button_blue.png");
    private static final class_2960 BUTTON_HOVER = texture("ranks/popup/popup_button_blue_hover.png");

    private class_2561 title;
    private class_2561 subject;
    private class_2561 price;
    private class_2561 question;
    private Runnable action;
    /**
     * True when the keyboard targets confirm. open resets it to false, so the cancel button starts
     * focused.
     */
    private boolean confirmFocused;

    public void open(
            class_2561 title,
            class_2561 subject,
            class_2561 price,
            class_2561 question,
            Runnable action
    ) {
        this.title = title;
        this.subject = subject;
        this.price = price;
        this.question = question;
        // Passing a null action leaves the popup closed, because isOpen tests only this field.
        this.action = action;
        this.confirmFocused = false;
    }

    public boolean isOpen() {
        return action != null;
    }

    public void close() {
        action = null;
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (!isOpen()) {
            return false;
        }
        // Only button 0 acts. A click inside the panel but off every control does nothing, yet it
        // is still consumed.
        if (button == 0) {
            if (inside(mouseX, mouseY, CONFIRM_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
                confirm();
            } else if (
                    inside(mouseX, mouseY, CANCEL_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT)
                            || inside(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE)
                            || !inside(mouseX, mouseY, X, Y, WIDTH, HEIGHT)
            ) {
                close();
            }
        }
        return true;
    }

    public boolean keyPressed(int keyCode) {
        if (!isOpen()) {
            return false;
        }
        // Key 256 closes, 258 toggles focus, 263 moves focus to cancel, 262 moves it to confirm,
        // and 257, 335 or 32 activate the focused button. Any other code is swallowed without
        // effect.
        if (keyCode == 256) {
            close();
        } else if (keyCode == 258) {
            confirmFocused = !confirmFocused;
        } else if (keyCode == 263) {
            confirmFocused = false;
        } else if (keyCode == 262) {
            confirmFocused = true;
        } else if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
            if (confirmFocused) {
                confirm();
            } else {
                close();
            }
        }
        return true;
    }

    private void confirm() {
        // The action is taken and the popup closed before the action runs, so an action that opens
        // a new confirmation is not wiped by this close.
        Runnable confirmedAction = action;
        close();
        confirmedAction.run();
    }

    public void render(
            class_332 context,
            class_327 renderer,
            int mouseX,
            int mouseY,
            int left,
            int top,
            int right,
            int bottom
    ) {
        render(context, renderer, mouseX, mouseY, left, top, right, bottom, true);
    }

    public void render(
            class_332 context,
            class_327 renderer,
            int mouseX,
            int mouseY,
            int left,
            int top,
            int right,
            int bottom,
            boolean dimBackground
    ) {
        // The bounds passed in only size the dimming fill; the panel itself always sits at its
        // fixed constants. The method_51448() calls here pair with those at the end, so the 1800
        // offset on the third axis applies only to this popup's drawing.
        context.method_51452();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 1800.0F);
        if (dimBackground) {
            context.method_25294(left, top, right, bottom, 0x99000000);
        }
        drawTexture(context, BACKGROUND, X, Y, WIDTH, HEIGHT, 1228, 668);
        drawTexture(context, CLOSE, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE, 25, 25);

        centered(context, renderer, title, X + WIDTH / 2, Y + 17, 342, 1.36f, 0xFFEFCF5E);
        centered(context, renderer, subject, X + WIDTH / 2, Y + 46, 346, 1.24f, 0xFFF3F3F3);
        centered(context, renderer, price, X + WIDTH / 2, Y + 70, 346, 1.36f, 0xFFEFCF5E);

        // The question wraps into lines at most 310 px wide, each centred on its own width and
        // placed 12 px below the previous one.
        List<class_5481> lines = renderer.method_1728(question, 310);
        int lineY = Y + 105;
        for (class_5481 line : lines) {
            context.method_51430(
                    renderer,
                    line,
                    X + (WIDTH - renderer.method_30880(line)) / 2,
                    lineY,
                    0xFFF3F3F3,
                    true
            );
            lineY += 12;
        }

        boolean cancelHovered = inside(mouseX, mouseY, CANCEL_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        boolean confirmHovered = inside(mouseX, mouseY, CONFIRM_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT);
        drawTexture(context, cancelHovered ? BUTTON_HOVER : BUTTON, CANCEL_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT, 604, 101);
        drawTexture(context, confirmHovered ? BUTTON_HOVER : BUTTON, CONFIRM_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT, 604, 101);
        // The frame is inset 2 px inside the focused button and is drawn whether or not the mouse
        // hovers either button.
        int focusX = confirmFocused ? CONFIRM_X : CANCEL_X;
        context.method_49601(focusX + 2, BUTTON_Y + 2, BUTTON_WIDTH - 4, BUTTON_HEIGHT - 4, 0xFFEFCF5E);
        centered(context, renderer, class_2561.method_43471("screen.ralrovio.confirmation.cancel"), CANCEL_X + BUTTON_WIDTH / 2, BUTTON_Y + 9, BUTTON_WIDTH - 20, 1.16f, 0xFFF3F3F3);
        centered(context, renderer, class_2561.method_43471("screen.ralrovio.confirmation.confirm"), CONFIRM_X + BUTTON_WIDTH / 2, BUTTON_Y + 9, BUTTON_WIDTH - 20, 1.16f, 0xFFF3F3F3);
        context.method_51452();
        context.method_51448().method_22909();
    }

    private static void centered(
            class_332 context,
            class_327 renderer,
            class_2561 text,
            int x,
            int y,
            int maxWidth,
            float preferredScale,
            int color
    ) {
        // Scales below the preferred size only when the text would overflow. For 300 px text in
        // 342 px at 1.36, the scale is 342 / 300 = 1.14. Math.max keeps empty text from dividing
        // by zero.
        float scale = Math.min(preferredScale, maxWidth / (float) Math.max(1, renderer.method_27525(text)));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        // The text is drawn at minus half its unscaled width after translating and scaling, so its
        // centre lands on x at any scale.
        context.method_51439(renderer, text, -renderer.method_27525(text) / 2, 0, color, true);
        context.method_51448().method_22909();
    }

    private static void drawTexture(
            class_332 context,
            class_2960 texture,
            int x,
            int y,
            int width,
            int height,
            int sourceWidth,
            int sourceHeight
    ) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    private static class_2960 texture(String path) {
        return class_2960.method_60655("ralrovio", "textures/gui/trainer/" + path);
    }

    private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Bounds are half-open: the confirm button covers x 377 to 532, and x 533 is already
        // outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
