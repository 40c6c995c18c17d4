/*
 * Stand-in for the maker's lib.flashsupport.spritesheet.SpriteSheet, which can't be had (plain: the
 * flash renderer's data, not rebuilt): the animation file (.flajson) at a path. It only checks that
 * the file is there and can be read (else IllegalArgumentException, as a sheet that can't be loaded
 * would fail); its contents aren't interpreted.
 */
package lib.flashsupport.spritesheet;

import java.io.File;

public class SpriteSheet {
    private final String mPath;

    public SpriteSheet(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead() || file.length() == 0) {
            throw new IllegalArgumentException("no sprite sheet at " + path);
        }
        mPath = path;
    }
}
