/*
 * Loads the device's system build.prop file into a Properties table and answers lookups, falling
 * back to a caller-supplied default when a key is absent.
 */
package com.sytadex.go.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {
    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        File buildFile = new File(Environment.getRootDirectory(), "build.prop");
        properties.load(new FileInputStream(buildFile));
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    /**
     * Each call builds a new instance and so rereads the file; an IOException surfaces if the file
     * cannot be opened or read.
     */
    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }

}
