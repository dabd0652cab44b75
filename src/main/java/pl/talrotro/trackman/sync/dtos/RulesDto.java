/*
 * Holds one rules entry (link, whether acceptance is obligatory, start date, description) so that
 * it can travel in Intent extras as a Parcelable or whole through Java serialization.
 */
package pl.talrotro.trackman.sync.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class RulesDto implements Parcelable, Serializable {
    private long id;
    private String url;
    private boolean isObligatory;
    private Date startDate;
    private String description;

    /**
     * Reads fields in exactly the order writeToParcel writes them: url, obligatory byte,
     * description. Id and startDate are not in the parcel, so a parceled copy has id 0 and a null
     * startDate.
     */
    protected RulesDto(Parcel in) {
        url = in.readString();
        isObligatory = in.readByte() != 0;
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // The flag is stored as a single byte, 1 or 0; the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (isObligatory ? 1 : 0));
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RulesDto> CREATOR = new Creator<RulesDto>() {
        @Override
        public RulesDto createFromParcel(Parcel in) {
            return new RulesDto(in);
        }

        @Override
        public RulesDto[] newArray(int size) {
            return new RulesDto[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public boolean isObligatory() {
        return isObligatory;
    }

    public Date getStartDate() {
        return startDate;
    }
}
