package app.core.util;

import app.core.json.JsonDeserializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {
    /**
     * The SDK folder in the app's files dir: one folder per session, each holding
     * video_images/<n>/config_raw.txt.
     */
    public static String rootDirectoryPath = new File(ContextExtractor.appContext().getFilesDir(), "smartlook").getAbsolutePath();

    private FileUtils() {
    }

    /**
     * The file's text, or null when it is missing or cannot be read.
     */
    public static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes the files and folders with everything in them; null deletes nothing.
     */
    public static void deleteFiles(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFiles(file.listFiles());
            file.delete();
        }
    }

    /** Stored size of the SDK folder. */
    public static final class FolderSize {
        public static final JsonDeserializer<FolderSize> deserializer = json -> new FolderSize();
    }
}
