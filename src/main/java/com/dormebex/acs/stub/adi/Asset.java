package com.dormebex.acs.stub.adi;

/**
 * One Content entry of the package. The content is the Content element's Value: a file name next
 * to the ADI file, or a file:// or ftp:// URI. The path is the local path that provisioning sets.
 */
public class Asset {
    private static final String FILE_SCHEME = "file://";
    private static final String FTP_SCHEME = "ftp://";

    String content;
    String checkSum;
    String path;

    public Asset(String content, String checkSum) {
        this.content = content;
        this.checkSum = checkSum;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the checkSum
     */
    public String getCheckSum() {
        return checkSum;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    public boolean hasFileURI() {
        return hasScheme(FILE_SCHEME);
    }

    public boolean hasFTPURI() {
        return hasScheme(FTP_SCHEME);
    }

    // URI schemes are case-insensitive.
    private boolean hasScheme(String scheme) {
        return content != null && content.regionMatches(true, 0, scheme, 0, scheme.length());
    }
}
