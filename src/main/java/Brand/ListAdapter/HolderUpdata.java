/*
 * Single callback taking a list position to update.
 */
package Brand.ListAdapter;

public interface HolderUpdata {
    void Updata(int pos);
}
