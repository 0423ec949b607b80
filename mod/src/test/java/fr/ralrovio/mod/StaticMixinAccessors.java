package fr.ralrovio.mod;

import java.io.InputStream;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The one part of Mixin the stand-in host plays (it applies no other mixin): a static {@code @Accessor} of a
 * {@code @Mixin} interface is made to read its target class's static field of that name, as Mixin does when the game
 * loads the interface. The program calls such an accessor while its client entrypoint runs. The classes are
 * redefined through a Java agent that a helper process attaches to this JVM.
 */
public final class StaticMixinAccessors {
	private static Instrumentation instrumentation;

	private StaticMixinAccessors() {
	}

	/** The agent's entry, in this JVM. */
	public static void agentmain(String arguments, Instrumentation given) {
		instrumentation = given;
	}

	/** The helper process: attaches the agent jar to the JVM of the given pid. */
	public static void main(String[] arguments) throws Exception {
		com.sun.tools.attach.VirtualMachine vm = com.sun.tools.attach.VirtualMachine.attach(arguments[0]);
		vm.loadAgent(arguments[1]);
		vm.detach();
	}

	public static synchronized void apply(Class<?>... accessors) throws Exception {
		if (instrumentation == null) attach();
		for (Class<?> accessor : accessors) instrumentation.redefineClasses(new ClassDefinition(accessor, rewrite(accessor)));
	}

	private static void attach() throws Exception {
		Path jar = Files.createTempFile("stand-in-mixin-agent", ".jar");
		jar.toFile().deleteOnExit();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Agent-Class", StaticMixinAccessors.class.getName());
		manifest.getMainAttributes().putValue("Can-Redefine-Classes", "true");
		new JarOutputStream(Files.newOutputStream(jar), manifest).close();
		Process helper = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "--add-modules", "jdk.attach",
				"-cp", System.getProperty("java.class.path"), StaticMixinAccessors.class.getName(), Long.toString(ProcessHandle.current().pid()), jar.toString())
				.inheritIO().start();
		if (helper.waitFor() != 0 || instrumentation == null) throw new IllegalStateException("The stand-in Mixin agent could not attach");
	}

	private static byte[] rewrite(Class<?> accessor) throws Exception {
		byte[] original;
		try (InputStream in = accessor.getResourceAsStream(accessor.getSimpleName() + ".class")) {
			original = in.readAllBytes();
		}
		String[] target = new String[1];
		ClassReader reader = new ClassReader(original);
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
				return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitArray(String name) {
						return new AnnotationVisitor(Opcodes.ASM9) {
							@Override
							public void visit(String ignored, Object value) {
								if (name.equals("value") && target[0] == null) target[0] = ((Type) value).getInternalName();
							}
						};
					}
				};
			}
		}, ClassReader.SKIP_CODE);
		ClassWriter writer = new ClassWriter(0);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				MethodVisitor out = super.visitMethod(access, name, descriptor, signature, exceptions);
				return (access & Opcodes.ACC_STATIC) == 0 ? out : new MethodVisitor(Opcodes.ASM9, out) {
					private String field;

					@Override
					public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
						AnnotationVisitor visitor = super.visitAnnotation(annotation, visible);
						return !annotation.equals("Lorg/spongepowered/asm/mixin/gen/Accessor;") ? visitor : new AnnotationVisitor(Opcodes.ASM9, visitor) {
							@Override
							public void visit(String key, Object value) {
								if (key.equals("value")) field = (String) value;
								super.visit(key, value);
							}
						};
					}

					@Override
					public void visitCode() {
						super.visitCode();
						if (field == null) return;
						Type type = Type.getReturnType(descriptor);
						out.visitFieldInsn(Opcodes.GETSTATIC, target[0], field, type.getDescriptor());
						out.visitInsn(type.getOpcode(Opcodes.IRETURN));
						out.visitMaxs(type.getSize(), 0);
						out.visitEnd();
						mv = null;
					}
				};
			}
		}, 0);
		return writer.toByteArray();
	}
}
