package solmevia.comandaeletronica.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The licence result that the licence monitor broadcasts: until when the licence is valid, and
 * the message to show when it is not.
 */
public class LicenseToken implements Parcelable {
    private final long validade;
    private final String mensagem;

    public LicenseToken(long validade, String mensagem) {
        this.validade = validade;
        this.mensagem = mensagem;
    }

    /**
     * True while the licence has not expired.
     */
    public boolean checkValidate() {
        return System.currentTimeMillis() <= validade;
    }

    public String getMessage() {
        return mensagem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(validade);
        dest.writeString(mensagem);
    }

    public static final Creator<LicenseToken> CREATOR = new Creator<LicenseToken>() {
        public LicenseToken createFromParcel(Parcel in) {
            return new LicenseToken(in.readLong(), in.readString());
        }

        public LicenseToken[] newArray(int size) {
            return new LicenseToken[size];
        }
    };
}
