/*
 * Android Parcelable holding two lists of ids, accepted and rejected, so they can be passed
 * between Android components. writeToParcel and the Parcel constructor must read and write the
 * lists in the same order.
 */
package pl.talrotro.trackman.sync.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RulesAcceptanceDto implements Parcelable {
    private final ArrayList<Long> accepted;
    private final ArrayList<Long> rejected;

    /**
     * Copies both lists, so later changes by the caller do not reach this object. A null argument
     * makes the ArrayList copy constructor throw NullPointerException.
     */
    public RulesAcceptanceDto(List<Long> accepted, List<Long> rejected){
        this.accepted = new ArrayList<>(accepted);
        this.rejected = new ArrayList<>(rejected);
    }

    /**
     * Reads accepted then rejected, matching the write order in writeToParcel; swapping the two
     * would swap the lists. The null class loader is enough for boxed Long values.
     */
    protected RulesAcceptanceDto(Parcel in) {
        accepted = in.readArrayList(null);
        rejected = in.readArrayList(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(accepted);
        dest.writeList(rejected);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable's static factory that Android uses to rebuild instances. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<RulesAcceptanceDto> CREATOR = new Creator<RulesAcceptanceDto>() {
        @Override
        public RulesAcceptanceDto createFromParcel(Parcel in) {
            return new RulesAcceptanceDto(in);
        }

        @Override
        public RulesAcceptanceDto[] newArray(int size) {
            return new RulesAcceptanceDto[size];
        }
    };
}
