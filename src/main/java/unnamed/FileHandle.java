/*
 * Abstract pairing of a file name with its File, which subclasses supply.
 */
package unnamed;

import java.io.File;

public abstract class FileHandle {
  public abstract String getFileName();

  public abstract File getFile();
}
