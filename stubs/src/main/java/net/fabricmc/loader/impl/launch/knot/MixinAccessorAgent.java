// Stand-in for Fabric Loader: the part of Knot (net.fabricmc.loader.impl.launch.knot) that applies the mod's accessor and invoker mixins.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The mod's code calls its accessor and invoker mixins ({@code @Accessor}, {@code @Invoker} methods of {@code @Mixin}
 * interfaces) directly, so the stand-in host applies those, as Mixin does when the game loads a class: the target class
 * implements the interface, each method reading or writing the target's field or calling its method of the annotation's
 * name; a static one goes through a public static method of that name added to the target, which the interface's static
 * method calls. No other mixin is applied. A Java agent: {@code -javaagent:stubs.jar}; it reads the mixin configs that
 * each {@code fabric.mod.json} on the class path names.
 */
public final class MixinAccessorAgent implements ClassFileTransformer {
	private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
	private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
	private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

	/** One accessor or invoker method of an interface, and the member of its target it reaches. */
	record Member(String accessor, String method, String desc, boolean isStatic, boolean invoker, String target) {
	}

	/** Target class -> the accessor interfaces' members aimed at it. */
	private final Map<String, List<Member>> byTarget = new HashMap<>();
	/** Accessor interface -> its members (the static ones are rewritten in the interface). */
	private final Map<String, List<Member>> byAccessor = new HashMap<>();

	/** The agent's entry: reads the mixin configs, then applies the accessors to each class as it loads. */
	public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
		MixinAccessorAgent agent = new MixinAccessorAgent();
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
			for (JsonElement config : read(mod).getAsJsonObject().getAsJsonArray("mixins")) {
				String name = config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString();
				URL url = loader.getResource(name);
				if (url != null) agent.readConfig(read(url).getAsJsonObject(), loader);
			}
		}
		instrumentation.addTransformer(agent);
	}

	private static JsonElement read(URL url) throws IOException {
		try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		}
	}

	private void readConfig(JsonObject config, ClassLoader loader) throws IOException {
		String pkg = config.get("package").getAsString().replace('.', '/');
		for (String side : List.of("mixins", "client", "server")) {
			if (!config.has(side)) continue;
			for (JsonElement mixin : config.getAsJsonArray(side)) {
				try (InputStream in = loader.getResourceAsStream(pkg + "/" + mixin.getAsString().replace('.', '/') + ".class")) {
					if (in != null) readMixin(new ClassReader(in.readAllBytes()));
				}
			}
		}
	}

	/** Records the accessor and invoker methods of a mixin interface (other mixins have none). */
	private void readMixin(ClassReader reader) {
		if ((reader.getAccess() & Opcodes.ACC_INTERFACE) == 0) return;
		List<String> targets = new ArrayList<>();
		List<Member> members = new ArrayList<>();
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
				if (!descriptor.equals(MIXIN)) return null;
				return new AnnotationVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitArray(String name) {
						return new AnnotationVisitor(Opcodes.ASM9) {
							@Override
							public void visit(String ignored, Object value) {
								if (name.equals("value")) targets.add(((Type) value).getInternalName());
								else if (name.equals("targets")) targets.add(((String) value).replace('.', '/'));
							}
						};
					}
				};
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
						boolean invoker = annotation.equals(INVOKER);
						if (!invoker && !annotation.equals(ACCESSOR)) return null;
						return new AnnotationVisitor(Opcodes.ASM9) {
							@Override
							public void visit(String key, Object value) {
								if (key.equals("value")) members.add(new Member(reader.getClassName(), name, descriptor, (access & Opcodes.ACC_STATIC) != 0, invoker, (String) value));
							}
						};
					}
				};
			}
		}, ClassReader.SKIP_CODE);
		if (targets.isEmpty() || members.isEmpty()) return;
		byAccessor.put(reader.getClassName(), members);
		for (String target : targets) byTarget.computeIfAbsent(target, t -> new ArrayList<>()).addAll(members);
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		try {
			if (byTarget.containsKey(className)) return applyToTarget(new ClassReader(bytes), byTarget.get(className));
			if (byAccessor.containsKey(className)) return rewriteStatics(new ClassReader(bytes), byAccessor.get(className));
		} catch (RuntimeException e) {
			System.err.println("[stand-in Knot] could not apply the accessors to " + className + ": " + e);
		}
		return null;
	}

	/** The interface's static accessors call the static method of the same name that the target gets. */
	private static byte[] rewriteStatics(ClassReader reader, List<Member> members) {
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				for (Member member : members) {
					if (!member.isStatic() || !member.method().equals(name) || !member.desc().equals(descriptor)) continue;
					String target = targetOf(member, reader);
					MethodVisitor out = super.visitMethod(access, name, descriptor, signature, exceptions);
					out.visitCode();
					loadArguments(out, descriptor, 0);
					out.visitMethodInsn(Opcodes.INVOKESTATIC, target, name, descriptor, false);
					out.visitInsn(Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN));
					out.visitMaxs(0, 0);
					out.visitEnd();
					return null;
				}
				return super.visitMethod(access, name, descriptor, signature, exceptions);
			}
		}, 0);
		return writer.toByteArray();
	}

	/** The first target of the interface's @Mixin, read again from its bytes. */
	private static String targetOf(Member member, ClassReader reader) {
		String[] target = new String[1];
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
				return !descriptor.equals(MIXIN) ? null : new AnnotationVisitor(Opcodes.ASM9) {
					@Override
					public AnnotationVisitor visitArray(String name) {
						return new AnnotationVisitor(Opcodes.ASM9) {
							@Override
							public void visit(String ignored, Object value) {
								if (target[0] != null) return;
								if (name.equals("value")) target[0] = ((Type) value).getInternalName();
								else if (name.equals("targets")) target[0] = ((String) value).replace('.', '/');
							}
						};
					}
				};
			}
		}, ClassReader.SKIP_CODE);
		return target[0];
	}

	/** The target implements the accessor interfaces, with a method for each member. */
	private static byte[] applyToTarget(ClassReader reader, List<Member> members) {
		Map<String, String> fieldDescs = new HashMap<>();
		Map<String, Integer> fieldAccess = new HashMap<>();
		Map<String, Integer> methodAccess = new HashMap<>();
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
				fieldDescs.put(name, descriptor);
				fieldAccess.put(name, access);
				return null;
			}

			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				methodAccess.put(name + descriptor, access);
				return null;
			}
		}, ClassReader.SKIP_CODE);
		String owner = reader.getClassName();
		// An interface whose members all find their field or method is applied; another is reported and left out.
		Set<String> missing = new LinkedHashSet<>();
		for (Member member : members) {
			if (methodAccess.containsKey(member.method() + member.desc())) continue;
			if (!(member.invoker() ? methodAccess.containsKey(member.target() + member.desc()) : fieldDescs.containsKey(member.target()))) {
				System.err.println("[stand-in Knot] " + owner + " has no " + (member.invoker() ? "method " + member.target() + member.desc() : "field " + member.target()) + " for " + member.accessor());
				missing.add(member.accessor());
			}
		}
		members = members.stream().filter(member -> !missing.contains(member.accessor())).toList();
		if (members.isEmpty()) return null;
		List<Member> applied = members;
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			@Override
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				Set<String> all = new LinkedHashSet<>(List.of(interfaces == null ? new String[0] : interfaces));
				for (Member member : applied) all.add(member.accessor());
				super.visit(version, access, name, signature, superName, all.toArray(String[]::new));
			}

			@Override
			public void visitEnd() {
				for (Member member : applied) {
					if (methodAccess.containsKey(member.method() + member.desc())) continue;
					MethodVisitor out = super.visitMethod(Opcodes.ACC_PUBLIC | (member.isStatic() ? Opcodes.ACC_STATIC : 0) | Opcodes.ACC_SYNTHETIC,
							member.method(), member.desc(), null, null);
					out.visitCode();
					Type returns = Type.getReturnType(member.desc());
					int self = member.isStatic() ? 0 : 1;
					if (!member.isStatic()) out.visitVarInsn(Opcodes.ALOAD, 0);
					loadArguments(out, member.desc(), self);
					if (member.invoker()) {
						int access = methodAccess.get(member.target() + member.desc());
						int opcode = (access & Opcodes.ACC_STATIC) != 0 ? Opcodes.INVOKESTATIC : (access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
						out.visitMethodInsn(opcode, owner, member.target(), member.desc(), false);
					} else {
						String desc = fieldDescs.get(member.target());
						boolean isStatic = (fieldAccess.get(member.target()) & Opcodes.ACC_STATIC) != 0;
						boolean getter = returns.getSort() != Type.VOID;
						out.visitFieldInsn(isStatic ? (getter ? Opcodes.GETSTATIC : Opcodes.PUTSTATIC) : (getter ? Opcodes.GETFIELD : Opcodes.PUTFIELD), owner, member.target(), desc);
						if (getter && returns.getSort() == Type.OBJECT && !returns.getDescriptor().equals(desc)) out.visitTypeInsn(Opcodes.CHECKCAST, returns.getInternalName());
					}
					out.visitInsn(returns.getOpcode(Opcodes.IRETURN));
					out.visitMaxs(0, 0);
					out.visitEnd();
				}
				super.visitEnd();
			}
		}, 0);
		return writer.toByteArray();
	}

	private static void loadArguments(MethodVisitor out, String descriptor, int slot) {
		for (Type argument : Type.getArgumentTypes(descriptor)) {
			out.visitVarInsn(argument.getOpcode(Opcodes.ILOAD), slot);
			slot += argument.getSize();
		}
	}
}
