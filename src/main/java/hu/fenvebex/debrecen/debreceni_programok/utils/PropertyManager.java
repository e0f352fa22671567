package hu.fenvebex.debrecen.debreceni_programok.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the web page addresses from assets/app.properties.
 */
public class PropertyManager {

    private static final String FILE_NAME = "app.properties";

    private Properties properties = new Properties();

    public PropertyManager(Context context) {
        try (InputStream inputStream = context.getAssets().open(FILE_NAME)) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the key, or null if the file has no such key.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
