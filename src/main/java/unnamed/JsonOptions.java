package unnamed;

public class JsonOptions {

    /**
     * Static and not final: reassigning either set changes it for every user of this class.
     */
    public static JsonScanner.NameSet nameOption = JsonScanner.NameSet.of("a");
    public static JsonScanner.NameSet nameListOptions = JsonScanner.NameSet.of("fc", "sc", "sw", "t");

}
