import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * Build step: makes the published kotlin-android-extensions compiler plugin load under
 * kotlin-maven-plugin, which runs the plain kotlin-compiler. Class names of the embeddable compiler
 * (org/jetbrains/kotlin/com/intellij/) are written back to com/intellij/ in every constant pool, and
 * the registrar's "no longer supported" report is lowered from ERROR to WARNING.
 * Usage: java build/PatchPlugin.java IN.jar OUT.jar
 */
public class PatchPlugin {
    static final String EMBEDDED = "org/jetbrains/kotlin/com/intellij/", PLAIN = "com/intellij/";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                String name = e.getName();
                if (name.endsWith(".class")) {
                    data = patchClass(data, name.endsWith("AndroidComponentRegistrar$Companion.class"));
                } else if (name.startsWith("META-INF/services/")) {
                    data = new String(data, StandardCharsets.UTF_8)
                            .replace(EMBEDDED.replace('/', '.'), PLAIN.replace('/', '.')).getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /** Rewrites the Utf8 entries of the constant pool; everything after the pool is copied as is. */
    static byte[] patchClass(byte[] b, boolean lowerError) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    String s = in.readUTF().replace(EMBEDDED, PLAIN);
                    if (lowerError && s.equals("ERROR")) s = "WARNING";
                    out.writeUTF(s);
                    break;
                }
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
