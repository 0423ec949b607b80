// Stand-in for Minecraft: net.minecraft.class_310 (MinecraftClient).
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 implements Executor {
	private static class_310 instance;
	/** IS_SYSTEM_MAC */
	public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("mac");

	/** player */
	public class_746 field_1724;
	/** world */
	public class_638 field_1687;
	/** currentScreen */
	public class_437 field_1755;
	/** options */
	public final class_315 field_1690 = new class_315();
	/** textRenderer */
	public final class_327 field_1772 = new class_327();
	/** keyboard */
	public final class_309 field_1774 = new class_309();
	/** inGameHud */
	public class_329 field_1705 = new class_329();
	/** gameRenderer */
	public class_757 field_1773 = new class_757();
	/** particleManager */
	public final class_702 field_1713 = new class_702();
	/** worldRenderer (set by the host when it has one) */
	public class_761 field_1769;
	/** crosshairTarget */
	public class_239 field_1765;
	/** cameraEntity */
	public class_1297 field_1719;

	private final class_1041 window = new class_1041();
	private final class_1060 textureManager = new class_1060();
	private final class_1076 languageManager = new class_1076();
	private final class_1071 skinProvider = new class_1071();
	private final MinecraftSessionService sessionService = new MinecraftSessionService();
	private final class_333 narratorManager = new class_333();
	private final class_5599 entityModelLoader = new class_5599();
	private final class_4599 bufferBuilders = new class_4599();
	private final class_1092 bakedModelManager = new class_1092();
	private final class_9779 renderTickCounter = new class_9779.class_9780(1.0F);
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	/** The client's own parts; the network handler and server entry are null until it joins a server. */
	public class_1144 soundManager = new class_1144();
	public class_634 networkHandler;
	public class_918 itemRenderer = new class_918();
	public class_776 blockRenderManager = new class_776();
	public class_898 entityRenderDispatcher = new class_898();
	public class_276 framebuffer = new class_6367(window.method_4489(), window.method_4506(), true, false);
	public class_642 currentServerEntry;
	public class_4071 overlay;
	public boolean paused;
	public boolean inSingleplayer;
	public boolean windowFocused = true;
	private class_3300 resourceManager = new ClassPathResources();

	/** The client; the first one made is the instance. The game starts with Cobblemon's items registered, as Fabric runs Cobblemon's initializer first. */
	public class_310() {
		if (instance == null) instance = this;
		com.cobblemon.mod.common.CobblemonItems.register();
	}

	/** getInstance: made on first use in the stand-in. */
	public static class_310 method_1551() {
		if (instance == null) new class_310();
		return instance;
	}

	/** setScreen: removes the open screen, opens the given one and inits it with the window's scaled size. */
	public void method_1507(class_437 screen) {
		class_437 old = field_1755;
		if (old != null && old != screen) {
			old.method_25432();
			net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.remove(old).invoker().onRemove(old);
		}
		field_1755 = screen;
		if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
	}

	/** Sets the window's size and inits the open screen again (onResolutionChanged). */
	public void method_15993() {
		if (field_1755 != null) field_1755.method_25410(this, window.method_4486(), window.method_4502());
	}

	/** tick: START_CLIENT_TICK, the queued tasks, the open screen's tick, END_CLIENT_TICK. */
	public void method_1574() {
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
		runTasks();
		class_437 screen = field_1755;
		if (screen != null) {
			net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.beforeTick(screen).invoker().beforeTick(screen);
			screen.method_25393();
			net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.afterTick(screen).invoker().afterTick(screen);
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/** Runs the tasks queued from other threads. */
	public void runTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) task.run();
	}

	/** execute: runs at once on the client thread, else queues for the next tick. */
	@Override
	public void execute(Runnable task) {
		if (method_18854()) task.run();
		else synchronized (tasks) {
			tasks.add(task);
		}
	}

	/** submit(Runnable) */
	public CompletableFuture<Void> method_20493(Runnable task) {
		return CompletableFuture.runAsync(task, this);
	}

	private final Thread thread = Thread.currentThread();

	/** isOnThread */
	public boolean method_18854() {
		return Thread.currentThread() == thread;
	}

	/** getWindow */
	public class_1041 method_22683() {
		return window;
	}

	/** getTextureManager */
	public class_1060 method_1531() {
		return textureManager;
	}

	/** getLanguageManager */
	public class_1076 method_1526() {
		return languageManager;
	}

	/** getSkinProvider */
	public class_1071 method_1582() {
		return skinProvider;
	}

	/** getSessionService */
	public MinecraftSessionService method_1495() {
		return sessionService;
	}

	/** getNarratorManager */
	public class_333 method_44713() {
		return narratorManager;
	}

	/** getEntityModelLoader */
	public class_5599 method_31974() {
		return entityModelLoader;
	}

	/** getBufferBuilders */
	public class_4599 method_22940() {
		return bufferBuilders;
	}

	/** getBakedModelManager */
	public class_1092 method_1554() {
		return bakedModelManager;
	}

	/** getRenderTickCounter */
	public class_9779 method_60646() {
		return renderTickCounter;
	}

	/** getResourceManager */
	public class_3300 method_1478() {
		return resourceManager;
	}

	/** Gives the client another resource manager (the host's). */
	public void setResourceManager(class_3300 resourceManager) {
		this.resourceManager = resourceManager;
	}

	/** getSoundManager */
	public class_1144 method_1483() {
		return soundManager;
	}

	/** getNetworkHandler: null when not connected. */
	public class_634 method_1562() {
		return networkHandler;
	}

	/** getItemRenderer */
	public class_918 method_1480() {
		return itemRenderer;
	}

	/** getBlockRenderManager */
	public class_776 method_1541() {
		return blockRenderManager;
	}

	/** getEntityRenderDispatcher */
	public class_898 method_1561() {
		return entityRenderDispatcher;
	}

	/** getFramebuffer */
	public class_276 method_1522() {
		return framebuffer;
	}

	/** getCurrentServerEntry */
	public class_642 method_1558() {
		return currentServerEntry;
	}

	/** getOverlay */
	public class_4071 method_18506() {
		return overlay;
	}

	/** isPaused */
	public boolean method_1493() {
		return paused;
	}

	/** isInSingleplayer */
	public boolean method_1542() {
		return inSingleplayer;
	}

	/** isWindowFocused */
	public boolean method_1569() {
		return windowFocused;
	}

	/** getCameraEntity */
	public class_1297 method_1560() {
		return field_1719;
	}

	/** setCameraEntity */
	public void method_1504(class_1297 entity) {
		field_1719 = entity;
	}

	/** hasOutline(entity): no glowing outlines in the stand-in. */
	public boolean method_27022(class_1297 entity) {
		return false;
	}

	/** disconnect(): leaves the world. */
	public void method_18099() {
		method_56134(null);
	}

	/** disconnect(screen): leaves the world and opens the screen. */
	public void method_56134(class_437 screen) {
		field_1687 = null;
		field_1724 = null;
		networkHandler = null;
		method_1507(screen);
	}

	/** A resource manager reading assets/NAMESPACE/PATH from the class path. */
	static final class ClassPathResources implements class_3300 {
		public Optional<class_3298> method_14486(class_2960 id) {
			String path = "assets/" + id.method_12836() + "/" + id.method_12832();
			ClassLoader loader = class_310.class.getClassLoader();
			URL url = loader.getResource(path);
			if (url == null) return Optional.empty();
			return Optional.of(new class_3298("classpath", () -> {
				InputStream in = loader.getResourceAsStream(path);
				if (in == null) throw new IOException("Gone: " + path);
				return in;
			}));
		}
	}
}
