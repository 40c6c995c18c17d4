/* Stand-in for the maker's lib.util.FileUtil, which can't be had: copies, deletes and unzips files (also password-protected zips). */
package lib.util;

import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** File operations that report success as a boolean instead of throwing. */
public final class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Copies the file at {@code src} to {@code dest} (its folders are made). The copy is written
     * beside the target and renamed, so {@code dest} holds either the old file or the whole new
     * one. Returns whether it worked.
     */
    public static boolean copyFileResult(String src, String dest) {
        if (src == null || dest == null) {
            return false;
        }
        File in = new File(src);
        File out = new File(dest);
        if (!in.isFile()) {
            return false;
        }
        if (in.getAbsoluteFile().equals(out.getAbsoluteFile())) {
            return true;
        }
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(out.getPath() + ".copying");
        try {
            InputStream is = new FileInputStream(in);
            try {
                OutputStream os = new FileOutputStream(tmp);
                try {
                    copy(is, os);
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            if (out.exists() && !out.delete()) {
                tmp.delete();
                return false;
            }
            if (!tmp.renameTo(out)) {
                tmp.delete();
                return false;
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copy " + src + " -> " + dest + " failed", e);
            tmp.delete();
            return false;
        }
    }

    /** Deletes the file, or the folder with everything in it. Returns whether it is gone. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Extracts the zip file into the folder {@code destDir} (made if missing; existing files are
     * overwritten). Entries may be stored or deflated, and may be encrypted with the classic zip
     * password scheme ("ZipCrypto"), which {@code password} opens; unencrypted entries ignore it.
     * An entry whose name would leave {@code destDir} is refused. Each file is checked against its
     * CRC. Returns whether every entry was extracted.
     */
    public static boolean unZipFile(File zipFile, String destDir, String password) {
        if (zipFile == null || !zipFile.isFile() || destDir == null) {
            return false;
        }
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(zipFile, "r");
            String destRoot = dest.getCanonicalPath() + File.separator;
            for (ZipEntryInfo entry : readCentralDirectory(raf)) {
                File target = new File(dest, entry.name);
                String targetPath = target.getCanonicalPath();
                if (!(targetPath + File.separator).startsWith(destRoot)) {
                    throw new IOException("entry outside the folder: " + entry.name);
                }
                if (entry.name.endsWith("/") || entry.name.endsWith("\\")) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot make " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot make " + parent);
                }
                extract(raf, entry, password, target);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "unzip " + zipFile + " failed", e);
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                    // read only
                }
            }
        }
    }

    // ------------------------------------------------------------------------------ zip reading

    private static final int EOCD_SIG = 0x06054b50;
    private static final int CEN_SIG = 0x02014b50;
    private static final int LOC_SIG = 0x04034b50;

    private static final class ZipEntryInfo {
        String name;
        int flags;
        int method;
        int dosTime;
        long crc;
        long compressedSize;
        long size;
        long localHeaderOffset;
    }

    private static List<ZipEntryInfo> readCentralDirectory(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < 22) {
            throw new IOException("not a zip file");
        }
        // The end record is the last 22 bytes plus a comment of up to 65535 bytes.
        int tail = (int) Math.min(length, 22 + 65535);
        byte[] buf = new byte[tail];
        raf.seek(length - tail);
        raf.readFully(buf);
        int eocd = -1;
        for (int i = tail - 22; i >= 0; i--) {
            if (le32(buf, i) == EOCD_SIG) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("no end of central directory");
        }
        int count = le16(buf, eocd + 10);
        long cdSize = le32(buf, eocd + 12) & 0xffffffffL;
        long cdOffset = le32(buf, eocd + 16) & 0xffffffffL;
        if (cdOffset == 0xffffffffL || count == 0xffff) {
            throw new IOException("zip64 is not supported");
        }
        if (cdOffset + cdSize > length) {
            throw new IOException("bad central directory");
        }
        byte[] cd = new byte[(int) cdSize];
        raf.seek(cdOffset);
        raf.readFully(cd);
        List<ZipEntryInfo> entries = new ArrayList<>(count);
        int p = 0;
        for (int i = 0; i < count; i++) {
            if (p + 46 > cd.length || le32(cd, p) != CEN_SIG) {
                throw new IOException("bad central directory entry " + i);
            }
            ZipEntryInfo e = new ZipEntryInfo();
            e.flags = le16(cd, p + 8);
            e.method = le16(cd, p + 10);
            e.dosTime = le16(cd, p + 12);
            e.crc = le32(cd, p + 16) & 0xffffffffL;
            e.compressedSize = le32(cd, p + 20) & 0xffffffffL;
            e.size = le32(cd, p + 24) & 0xffffffffL;
            int nameLen = le16(cd, p + 28);
            int extraLen = le16(cd, p + 30);
            int commentLen = le16(cd, p + 32);
            e.localHeaderOffset = le32(cd, p + 42) & 0xffffffffL;
            if (p + 46 + nameLen > cd.length) {
                throw new IOException("bad central directory entry " + i);
            }
            e.name = decodeName(cd, p + 46, nameLen, (e.flags & 0x800) != 0);
            entries.add(e);
            p += 46 + nameLen + extraLen + commentLen;
        }
        return entries;
    }

    private static String decodeName(byte[] b, int off, int len, boolean utf8) {
        Charset charset = Charset.forName("UTF-8");
        if (!utf8) {
            try {
                return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(b, off, len)).toString();
            } catch (CharacterCodingException e) {
                // Zips made on Chinese systems name entries in GBK.
                return new String(b, off, len, Charset.forName("GBK"));
            }
        }
        return new String(b, off, len, charset);
    }

    private static void extract(RandomAccessFile raf, ZipEntryInfo e, String password, File target) throws IOException {
        byte[] loc = new byte[30];
        raf.seek(e.localHeaderOffset);
        raf.readFully(loc);
        if (le32(loc, 0) != LOC_SIG) {
            throw new IOException("bad local header for " + e.name);
        }
        long dataStart = e.localHeaderOffset + 30 + le16(loc, 26) + le16(loc, 28);
        InputStream in = new RegionInputStream(raf, dataStart, e.compressedSize, e.method == 8);
        if ((e.flags & 0x1) != 0) {
            if ((e.flags & 0x40) != 0 || e.method == 99) {
                throw new IOException("strong/AES encryption is not supported: " + e.name);
            }
            if (password == null) {
                throw new IOException("entry is encrypted and no password was given: " + e.name);
            }
            // A data descriptor (flag bit 3) means the check byte is the high byte of the time.
            int check = (e.flags & 0x8) != 0 ? (e.dosTime >> 8) & 0xff : (int) (e.crc >>> 24) & 0xff;
            in = new ZipCryptoInputStream(in, password.getBytes("UTF-8"), check, e.name);
        }
        if (e.method == 8) {
            in = new InflaterInputStream(in, new Inflater(true), 8192);
        } else if (e.method != 0) {
            throw new IOException("compression method " + e.method + " is not supported: " + e.name);
        }
        CRC32 crc = new CRC32();
        long written = 0;
        File tmp = new File(target.getPath() + ".unzipping");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                crc.update(buffer, 0, n);
                written += n;
            }
        } finally {
            out.close();
            in.close();
        }
        if (written != e.size || crc.getValue() != e.crc) {
            tmp.delete();
            throw new IOException("CRC or size mismatch (wrong password?): " + e.name);
        }
        if (target.exists() && !target.delete()) {
            tmp.delete();
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8) | ((b[i + 2] & 0xff) << 16) | ((b[i + 3] & 0xff) << 24);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * {@code length} bytes of the file from {@code start}; with {@code pad}, then one extra zero
     * byte, which the raw inflater may need to see the end of deflated data.
     */
    private static final class RegionInputStream extends InputStream {
        private final RandomAccessFile raf;
        private long pos;
        private long left;
        private boolean padded;

        RegionInputStream(RandomAccessFile raf, long start, long length, boolean pad) {
            this.raf = raf;
            this.pos = start;
            this.left = length;
            this.padded = !pad;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (left <= 0) {
                if (padded) {
                    return -1;
                }
                padded = true;
                b[off] = 0;
                return 1;
            }
            int n = (int) Math.min(len, left);
            raf.seek(pos);
            n = raf.read(b, off, n);
            if (n == -1) {
                throw new EOFException("zip data cut short");
            }
            pos += n;
            left -= n;
            return n;
        }
    }

    /** Decrypts the classic zip encryption ("ZipCrypto"); checks the password on its 12-byte header. */
    private static final class ZipCryptoInputStream extends InputStream {
        private static final int[] CRC_TABLE = new int[256];

        static {
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                CRC_TABLE[n] = c;
            }
        }

        private final InputStream in;
        private int key0 = 0x12345678;
        private int key1 = 0x23456789;
        private int key2 = 0x34567890;

        ZipCryptoInputStream(InputStream in, byte[] password, int checkByte, String name) throws IOException {
            this.in = in;
            for (byte b : password) {
                updateKeys(b & 0xff);
            }
            byte[] header = new byte[12];
            int read = 0;
            while (read < 12) {
                int n = in.read(header, read, 12 - read);
                if (n == -1) {
                    throw new EOFException("encrypted entry too short: " + name);
                }
                read += n;
            }
            int last = 0;
            for (int i = 0; i < 12; i++) {
                last = decrypt(header[i] & 0xff);
            }
            if (last != checkByte) {
                throw new IOException("wrong password for " + name);
            }
        }

        private static int crc32(int crc, int b) {
            return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
        }

        private void updateKeys(int c) {
            key0 = crc32(key0, c);
            key1 = key1 + (key0 & 0xff);
            key1 = key1 * 134775813 + 1;
            key2 = crc32(key2, key1 >>> 24);
        }

        private int decrypt(int c) {
            int temp = (key2 | 2) & 0xffff;
            int p = (c ^ ((temp * (temp ^ 1)) >>> 8)) & 0xff;
            updateKeys(p);
            return p;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            if (n <= 0) {
                return n;
            }
            // A trailing pad byte (deflated data only) is decrypted too; the inflater ignores it.
            for (int i = 0; i < n; i++) {
                b[off + i] = (byte) decrypt(b[off + i] & 0xff);
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
