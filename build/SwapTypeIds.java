/*
 * Rewrites a built resource package so that the app package's resource types 1 and 4 trade places,
 * while each entry keeps its index. main copies each zip entry into a temporary archive. On the
 * way, resources.arsc passes through table and binary XML files pass through xml; both edit the
 * little-endian bytes in place and send every id they find through swap. The rewritten archive
 * then replaces the original, and the same exchange is made as text in each R.java under the
 * second argument.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step after aapt: swaps the resource type ids 0x01 and 0x04 of the app package.
 * aapt 10 insists on attr being type 0x01, while the committed androidx/cardview/R.java
 * holds attrs at 0x7f04xxxx. This rewrites resources.arsc, every compiled XML file of the
 * resource package and the generated R.java files, so every id agrees with that R.java.
 * Usage: java build/SwapTypeIds.java target/resources.ap_ target/generated-sources/r
 */
public class SwapTypeIds {
    static final int A = 0x01, B = 0x04;

    /**
     * Only ids of package 0x7f change, and only their type byte (bits 16 to 23). Example:
     * 0x7f040012 masks to 0x7f000012 and gains 1 << 16, giving 0x7f010012. Swapping twice restores
     * the id.
     */
    static int swap(int id) {
        if ((id >>> 24) != 0x7f) return id;
        int type = (id >>> 16) & 0xff;
        if (type == A) return (id & 0xff00ffff) | (B << 16);
        if (type == B) return (id & 0xff00ffff) | (A << 16);
        return id;
    }

    /**
     * These are the data types whose 32-bit data holds a resource id: references and attributes,
     * plain or dynamic. Values of every other type are literals and are left untouched.
     */
    static boolean isRef(int dataType) {
        return dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08;
    }

    /** Swaps the data of the Res_value at off when it is a reference. */
    static void value(ByteBuffer b, int off) {
        if (isRef(b.get(off + 3) & 0xff)) b.putInt(off + 4, swap(b.getInt(off + 4)));
    }

    static void table(ByteBuffer b) {
        // Steps through the top-level chunks after the table header, each by its own size. Only
        // package chunks go to pkg, so the global value string pool is skipped.
        int headerSize = b.getShort(2) & 0xffff, size = b.getInt(4);
        for (int p = headerSize; p < size; p += b.getInt(p + 4)) {
            if ((b.getShort(p) & 0xffff) == 0x0200) pkg(b, p);
        }
    }

    static void pkg(ByteBuffer b, int start) {
        int headerSize = b.getShort(start + 2) & 0xffff, end = start + b.getInt(start + 4);
        // The offset of the type-name pool follows the 8-byte chunk header, the 4-byte package id
        // and the 256-byte name.
        int typeStrings = start + b.getInt(start + 8 + 4 + 256);
        // Type id t takes its name from string t-1, so exchanging offset entries 0 and 3 exchanges
        // the names of types 1 and 4.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int oa = b.getInt(offsets + 4 * (A - 1)), ob = b.getInt(offsets + 4 * (B - 1));
        b.putInt(offsets + 4 * (A - 1), ob);
        b.putInt(offsets + 4 * (B - 1), oa);
        b.putInt(typeStrings + 16, b.getInt(typeStrings + 16) & ~1); // no longer sorted
        // Type-spec (0x0202) and type (0x0201) chunks both hold the type id at offset 8, so both
        // are renumbered. Only type chunks hold values that may need swapping.
        for (int p = start + headerSize; p < end; p += b.getInt(p + 4)) {
            int type = b.getShort(p) & 0xffff;
            if (type != 0x0201 && type != 0x0202) continue;
            int id = b.get(p + 8) & 0xff;
            if (id == A) b.put(p + 8, (byte) B);
            else if (id == B) b.put(p + 8, (byte) A);
            if (type == 0x0201) entries(b, p);
        }
    }

    static void entries(ByteBuffer b, int p) {
        int headerSize = b.getShort(p + 2) & 0xffff;
        // The entry offset array follows the chunk header, and the entries themselves begin at
        // entriesStart. An offset of -1 marks an absent entry.
        int count = b.getInt(p + 12), entriesStart = p + b.getInt(p + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(p + headerSize + 4 * i);
            if (off == -1) continue;
            int e = entriesStart + off;
            int entrySize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            // Without flag 1, a single Res_value follows the entry. A complex entry instead has a
            // parent id at +8, a count at +12 and that many 12-byte maps, each a name id followed
            // by a Res_value; any of these may be an id.
            if ((flags & 1) == 0) {
                value(b, e + entrySize);
                continue;
            }
            b.putInt(e + 8, swap(b.getInt(e + 8)));
            int n = b.getInt(e + 12);
            for (int m = 0, q = e + entrySize; m < n; m++, q += 12) {
                b.putInt(q, swap(b.getInt(q)));
                value(b, q + 4);
            }
        }
    }

    static void xml(ByteBuffer b) {
        int size = b.getInt(4);
        for (int p = b.getShort(2) & 0xffff; p < size; p += b.getInt(p + 4)) {
            int type = b.getShort(p) & 0xffff, headerSize = b.getShort(p + 2) & 0xffff;
            if (type == 0x0180) {
                // The resource map body is an array of attribute ids, and each one is swapped in
                // place.
                for (int q = p + headerSize; q < p + b.getInt(p + 4); q += 4) b.putInt(q, swap(b.getInt(q)));
            } else if (type == 0x0102) {
                int ext = p + headerSize;
                // The attribute extension gives the array offset, the stride of one attribute and
                // the count. Each attribute's typed value sits 12 bytes in, after three 4-byte
                // indices.
                int attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) value(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {
                value(b, p + headerSize + 4);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]), tmp = Path.of(args[0] + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = en.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(entry)) {
                    data = is.readAllBytes();
                }
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Only .xml entries that start with the binary XML chunk type 0x0003 are parsed;
                // every other entry is copied byte for byte.
                if (entry.getName().equals("resources.arsc")) table(b);
                else if (entry.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) xml(b);
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs the sizes and the CRC before a stored entry is written,
                // while for deflated entries the stream computes them itself.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        // Matches app ids of type 01 or 04 followed by a four-hex-digit index, so 0x7f010005
        // becomes 0x7f040005 and the reverse.
        Pattern id = Pattern.compile("0x7f0([14])([0-9a-fA-F]{4})");
        List<Path> sources = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(Path.of(args[1]))) {
            walk.filter(f -> f.toString().endsWith("R.java")).forEach(sources::add);
        }
        for (Path f : sources) {
            Matcher m = id.matcher(Files.readString(f));
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? B : A) + m.group(2));
            m.appendTail(sb);
            Files.writeString(f, sb.toString());
        }
    }
}
