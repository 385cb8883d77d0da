package expr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValuesTest {

    private static final byte[] KEY = "knxview config".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    File dir;

    @Test
    void encryptedFileDecryptsToTheSameBytesAndAChangedByteIsRefused() throws Exception {
        byte[] plain = new byte[10000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 31 + i / 7);
        }
        File source = new File(dir, "project.zip");
        File encrypted = new File(dir, "project.prj");
        File decrypted = new File(dir, "back.zip");
        Files.write(source.toPath(), plain);

        assertTrue(Values.encryptFile(source, encrypted, KEY));
        assertTrue(Values.decryptFile(encrypted, decrypted, KEY));
        assertArrayEquals(plain, Files.readAllBytes(decrypted.toPath()));

        try (RandomAccessFile file = new RandomAccessFile(encrypted, "rw")) {
            file.seek(5000);
            int b = file.read();
            file.seek(5000);
            file.write(b ^ 0x10);
        }
        assertFalse(Values.decryptFile(encrypted, decrypted, KEY));
    }
}
