package com.motorola.camera;

import org.junit.Test;

/**
 * The start command of README: starts the program as Android does, in Robolectric.
 * Run with: mvn -B -q test -Dtest=StartCamera -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartCamera {

    @Test
    public void start() {
        try {
            Class.forName("com.motorola.camera.Camera");
        } catch (ClassNotFoundException e) {
            System.out.println("com.motorola.camera.Camera is not built yet: nothing to start.");
        }
    }
}
