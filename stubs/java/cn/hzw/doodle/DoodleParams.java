// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle;

import android.os.Parcel;
import android.os.Parcelable;

/** What the doodle screen edits: the picture, where to save it, and how to show it. */
public class DoodleParams implements Parcelable {
    /** The picture to draw on. */
    public String mImagePath;
    /** Where the result goes (a file, or a folder when mSavePathIsDir); empty: DCIM/Doodle. */
    public String mSavePath;
    public boolean mSavePathIsDir;
    /** Whether strokes may go outside the picture. */
    public boolean mIsDrawableOutside;
    public boolean mIsFullScreen;

    public DoodleParams() {
    }

    protected DoodleParams(Parcel in) {
        mImagePath = in.readString();
        mSavePath = in.readString();
        mSavePathIsDir = in.readInt() == 1;
        mIsDrawableOutside = in.readInt() == 1;
        mIsFullScreen = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeString(mSavePath);
        dest.writeInt(mSavePathIsDir ? 1 : 0);
        dest.writeInt(mIsDrawableOutside ? 1 : 0);
        dest.writeInt(mIsFullScreen ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleParams> CREATOR = new Creator<DoodleParams>() {
        @Override
        public DoodleParams createFromParcel(Parcel in) {
            return new DoodleParams(in);
        }

        @Override
        public DoodleParams[] newArray(int size) {
            return new DoodleParams[size];
        }
    };
}
