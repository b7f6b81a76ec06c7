/*
 * Carries one entry between screens as a Parcelable. writeToParcel writes the six fields, and the
 * Parcel constructor reads them back in the same order; CREATOR uses that constructor to rebuild
 * the entry on the other side.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry as a list hands it to the word screen: history is non-null when the opening is to
 * be recorded in the history table.
 */
public class HistoryEntry implements Parcelable {
    public final String word;
    public final String definition;
    public final String history;
    public final String checkState;
    public final int id;
    public final long time;

    public HistoryEntry(String word, String definition, String history, String checkState,
                        int id, long time) {
        this.word = word;
        this.definition = definition;
        this.history = history;
        this.checkState = checkState;
        this.id = id;
        this.time = time;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two of the strings would silently
     * swap those fields, since all four are read the same way.
     */
    protected HistoryEntry(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the trip, since writeString and readString both carry null, as
        // history does when the opening is not to be recorded.
        dest.writeString(word);
        dest.writeString(definition);
        dest.writeString(history);
        dest.writeString(checkState);
        dest.writeInt(id);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    public static final Creator<HistoryEntry> CREATOR = new Creator<HistoryEntry>() {
        @Override
        public HistoryEntry createFromParcel(Parcel in) {
            return new HistoryEntry(in);
        }

        @Override
        public HistoryEntry[] newArray(int size) {
            return new HistoryEntry[size];
        }
    };
}
