/*
 * Mutable data record for one folder or video entry in the explorer.
 */
package app.explorer.model;

public class ExplorerItem {
    public String title;
    public String summary;
    public String type;
    public int bucketId;
    public long dateModified;
    public long length;
    public boolean folder;
}
