/*
 * Captures the rendered world as a preview image for a player warp and uploads it to the server.
 * begin stores a Pending capture, sets the option flag it records as previousHudHidden, posts a
 * wait message and calls method_1507 with null. afterWorldRender lets two frames pass, then reads
 * the framebuffer, crops it to 16:9, writes it into a 320x180 image and JPEG-encodes it under a
 * size limit. tick and afterWorldRender cancel the capture if the player or world is gone, and
 * afterWorldRender also cancels when field_1755 is set. Every path that ends a capture restores
 * the saved flag.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_318;

public final class PlayerWarpPreviewCapture {
    /**
     * Output size; the crop below keeps this 16:9 ratio.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;
    /**
     * Upper bound of 28672 bytes on the encoded preview; anything larger is rejected before
     * sending.
     */
    private static final int MAX_PREVIEW_BYTES = 28672;
    /**
     * Tried from highest to lowest quality; the first encoding that fits is used.
     */
    private static final float[] JPEG_QUALITIES = {0.92F, 0.86F, 0.80F, 0.74F, 0.68F, 0.60F, 0.52F};

    /**
     * At most one capture is in flight; begin replaces any earlier one.
     */
    private static Pending pending;

    private PlayerWarpPreviewCapture() {
    }

    public static void begin(UUID warpId, String category, String sort, String query, int page) {
        class_310 client = class_310.method_1551();
        if (warpId == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // Restores the flag from an unfinished capture before re-reading it; otherwise a restarted
        // capture would record its own forced value as the one to restore.
        if (pending != null) {
            client.field_1690.field_1842 = pending.previousHudHidden();
        }
        boolean previousHudHidden = client.field_1690.field_1842;
        client.field_1690.field_1842 = true;
        // framesRemaining starts at 2, so the image is taken on the third afterWorldRender call
        // after begin.
        pending = new Pending(warpId, category, sort, query, page, 2, previousHudHidden);
        client.field_1724.method_7353(class_2561.method_43471("screen.ralrovio.player_warps.capture_wait"), true);
        client.method_1507(null);
    }

    public static void tick(class_310 client) {
        Pending capture = pending;
        if (capture == null) {
            return;
        }
        // Cancels without any message when the player or world is gone.
        if (client.field_1724 == null || client.field_1687 == null) {
            client.field_1690.field_1842 = capture.previousHudHidden();
            pending = null;
        }
    }

    public static void afterWorldRender(class_310 client) {
        Pending capture = pending;
        if (capture == null) {
            return;
        }
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            client.field_1690.field_1842 = capture.previousHudHidden();
            pending = null;
            return;
        }
        if (capture.framesRemaining() > 0) {
            pending = capture.nextFrame();
            return;
        }
        // Cleared before the attempt, so a failed capture is not retried on the next frame.
        pending = null;
        try (class_1011 source = class_318.method_1663(client.method_1522());
                class_1011 resized = new class_1011(WIDTH, HEIGHT, false)) {
            int sourceWidth = source.method_4307();
            int sourceHeight = source.method_4323();
            int cropWidth = sourceWidth;
            // Full width is kept unless the 16:9 height would exceed the source: 1920x1200 gives a
            // 1920x1080 crop at cropY 60, while 2560x1080 gives 1440, too tall, so the crop
            // becomes 1920x1080 at cropX 320.
            int cropHeight = Math.max(1, cropWidth * HEIGHT / WIDTH);
            if (cropHeight > sourceHeight) {
                cropHeight = sourceHeight;
                cropWidth = Math.max(1, cropHeight * WIDTH / HEIGHT);
            }
            int cropX = Math.max(0, (sourceWidth - cropWidth) / 2);
            int cropY = Math.max(0, (sourceHeight - cropHeight) / 2);
            source.method_4300(cropX, cropY, cropWidth, cropHeight, resized);

            byte[] preview = encodeJpegToLimit(resized);
            // The encoder returns its last, lowest-quality result even when that is still too
            // large, so the size is checked again here.
            if (preview.length == 0 || preview.length > MAX_PREVIEW_BYTES) {
                throw new IllegalStateException("Aperçu trop volumineux");
            }
            if (!ClientPlayNetworking.canSend(PlayerWarpActionPayload.ID)) {
                throw new IllegalStateException("Le serveur ne prend pas en charge les aperçus de warps");
            }
            ClientPlayNetworking.send(new PlayerWarpActionPayload(
                    "preview", capture.warpId(), capture.category(), capture.sort(), capture.query(), capture.page(), preview));
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43471("screen.ralrovio.player_warps.capture_uploading"), true);
            }
        } catch (Throwable exception) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43471("screen.ralrovio.player_warps.capture_failed"), true);
            }
        } finally {
            // Runs on success and failure alike; afterwards the client asks the server to open the
            // trainer hub on "warps" if that channel is available.
            client.field_1690.field_1842 = capture.previousHudHidden();
            if (ClientPlayNetworking.canSend(TrainerHubOpenPayload.ID)) {
                ClientPlayNetworking.send(new TrainerHubOpenPayload("warps"));
            }
        }
    }

    private static byte[] encodeJpegToLimit(class_1011 image) throws Exception {
        BufferedImage rgb = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[WIDTH];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Packs each pixel from three byte reads into bits 16–23, 8–15 and 0–7, one row at
                // a time; there is no alpha because the target is TYPE_INT_RGB.
                row[x] = (Byte.toUnsignedInt(image.method_35623(x, y)) << 16)
                        | (Byte.toUnsignedInt(image.method_35624(x, y)) << 8)
                        | Byte.toUnsignedInt(image.method_35625(x, y));
            }
            rgb.setRGB(0, y, WIDTH, 1, row, 0, WIDTH);
        }
        // If every quality overshoots, the 0.52 encoding is returned and the caller rejects it.
        byte[] fallback = new byte[0];
        for (float quality : JPEG_QUALITIES) {
            byte[] encoded = encodeJpeg(rgb, quality);
            fallback = encoded;
            if (encoded.length <= MAX_PREVIEW_BYTES) {
                return encoded;
            }
        }
        return fallback;
    }

    private static byte[] encodeJpeg(BufferedImage image, float quality) throws Exception {
        // Uses the first registered JPEG writer; dispose in finally releases it even when write
        // throws.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IllegalStateException("Encodeur JPEG indisponible");
        }
        ImageWriter writer = writers.next();
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(MAX_PREVIEW_BYTES);
                ImageOutputStream imageOutput = ImageIO.createImageOutputStream(output)) {
            writer.setOutput(imageOutput);
            ImageWriteParam parameters = writer.getDefaultWriteParam();
            parameters.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Keeps the quality inside the 0 to 1 range that the compression quality setting
            // takes.
            parameters.setCompressionQuality(Math.max(0.0F, Math.min(1.0F, quality)));
            writer.write(null, new IIOImage(image, null, null), parameters);
            imageOutput.flush();
            return output.toByteArray();
        } finally {
            writer.dispose();
        }
    }

    /**
     * Immutable capture request; nextFrame copies it with one fewer frame to wait.
     */
    private record Pending(
            UUID warpId,
            String category,
            String sort,
            String query,
            int page,
            int framesRemaining,
            boolean previousHudHidden) {
        private Pending nextFrame() {
            return new Pending(warpId, category, sort, query, page, framesRemaining - 1, previousHudHidden);
        }
    }
}
