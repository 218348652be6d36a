/*
 * Holds one storage location's fixed properties and builds a localized label for it from its
 * flags.
 */
package app.ui;

import android.content.Context;

import com.talvovio.ipcamerarecorder.R;

public class StorageInfo {
    public final String path;
    public final String name;
    public final boolean readOnly;
    public final boolean removable;
    public final int index;
    public final boolean internalPrivate;

    public StorageInfo( String name, String path, boolean readOnly, boolean removable, int index, boolean internalPrivate )
    {
        this.name = name;
        this.path = path;
        this.readOnly = readOnly;
        this.removable = removable;
        this.index = index;
        this.internalPrivate = internalPrivate;
    }

    public String describe( Context context )
    {
        StringBuilder sb = new StringBuilder();
        // Internal storage gets the private or plain internal label; readOnly and index are not
        // used here.
        if ( !removable )
        {
            if ( internalPrivate )
                sb.append( context.getResources().getString(R.string.internal_storage_private) );
            else
                sb.append( context.getResources().getString(R.string.internal_storage) );
        }
        else
        {
            // Index 2 yields the SD card label plus " 2"; index 0 or 1 yields the bare label.
            if ( index > 1 )
                sb.append( context.getResources().getString(R.string.sd_card) + " " + index );
            else
                sb.append( context.getResources().getString(R.string.sd_card) );
            // Only removable storage gets the read-only string in parentheses, after any index.
            if ( readOnly )
                sb.append( " ("+context.getResources().getString(R.string.read_only)+")" );
        }
        return sb.toString();
    }
}
