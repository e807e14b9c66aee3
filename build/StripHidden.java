import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

/**
 * Copies framework classes out of android-all without the hidden methods named, for javac only:
 * android-all holds the platform's hidden API too, and Context.getUser() (hidden, returns a
 * UserHandle) clashes with the app's own CodeYardApplication.getUser(), which the public SDK
 * allows. Usage: java -cp asm.jar StripHidden.java android-all.jar outDir class#method...
 */
public class StripHidden {
    public static void main(String[] args) throws Exception {
        try (ZipFile jar = new ZipFile(args[0])) {
            for (int i = 2; i < args.length; i++) {
                String className = args[i].substring(0, args[i].indexOf('#'));
                String method = args[i].substring(args[i].indexOf('#') + 1);
                ClassReader reader;
                try (InputStream in = jar.getInputStream(jar.getEntry(className + ".class"))) {
                    reader = new ClassReader(in);
                }
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                        return name.equals(method) ? null : super.visitMethod(access, name, desc, sig, exceptions);
                    }
                }, 0);
                Path out = Path.of(args[1], className + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
