package com.fenrotor.demonghunter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app's real activities under Robolectric, doing Unity's part from a script
 * file (-Dscript=..., default src/test/resources/start/game.txt) and printing what the app does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBellSoundPool.class)
public class Start {
    @Test
    public void run() throws Exception {
        Script script = new Script(System.out);
        script.pngDir = new File("target/start");
        script.pngDir.mkdirs();
        script.run(new File(System.getProperty("script", "src/test/resources/start/game.txt")));
    }
}
