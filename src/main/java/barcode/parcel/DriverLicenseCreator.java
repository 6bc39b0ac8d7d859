/*
 * Rebuilds a Barcode.DriverLicense from a Parcel. After the object header yields the end offset,
 * it reads tagged fields until that offset; each id from 2 to 15 names one string field, and any
 * other id is skipped. The fourteen strings are then passed to the constructor in id order.
 */
package barcode.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.ref.MathUtils;

import com.google.android.gms.vision.barcode.Barcode;

public final class DriverLicenseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int position;

        String documentType;
        String firstName;
        String middleName;
        String lastName;
        String gender;
        String addressStreet;
        String addressCity;
        String addressState;
        String addressZip;
        String birthDate;
        String issueDate;
        String expiryDate;
        String issuingCountry;
        String licenseNumber;

        // All fourteen fields default to null, so a licence parcel that lacks, for example, the
        // middle name or zip yields null there rather than an empty string.
        documentType = null;
        firstName = null;
        middleName = null;
        lastName = null;
        gender = null;
        addressStreet = null;
        addressCity = null;
        addressState = null;
        addressZip = null;
        birthDate = null;
        issueDate = null;
        expiryDate = null;
        issuingCountry = null;
        licenseNumber = null;

        position = MathUtils.beginObjectHeader(p);

        // The loop is bounded by the end offset, so nothing after this object is read as one of
        // its fields.
        while (p.dataPosition() < position) {
            int param = p.readInt();

            // the low 16 bits of the header hold the field id
            switch (param & 65535) {
                // Every field here is a string, so each case reduces to readString with a
                // different target; only the id selects the slot.
                case 2:
                    documentType = MathUtils.readString(p, param);
                    break;
                case 3:
                    firstName = MathUtils.readString(p, param);
                    break;
                case 4:
                    middleName = MathUtils.readString(p, param);
                    break;
                case 5:
                    lastName = MathUtils.readString(p, param);
                    break;
                case 6:
                    gender = MathUtils.readString(p, param);
                    break;
                case 7:
                    // Address parts are flat strings here, not a nested Barcode.Address as in
                    // contact info.
                    addressStreet = MathUtils.readString(p, param);
                    break;
                case 8:
                    addressCity = MathUtils.readString(p, param);
                    break;
                case 9:
                    addressState = MathUtils.readString(p, param);
                    break;
                case 10:
                    addressZip = MathUtils.readString(p, param);
                    break;
                case 11:
                    // Dates are kept as the strings found in the parcel; nothing here parses or
                    // checks them.
                    birthDate = MathUtils.readString(p, param);
                    break;
                case 12:
                    issueDate = MathUtils.readString(p, param);
                    break;
                case 13:
                    expiryDate = MathUtils.readString(p, param);
                    break;
                case 14:
                    issuingCountry = MathUtils.readString(p, param);
                    break;
                case 15:
                    licenseNumber = MathUtils.readString(p, param);
                    break;
                // Ids outside 2 to 15 are skipped; a repeated id keeps only its last value.
                default:
                    MathUtils.skipUnknownField(p, param);
                    break;
            }

        }
        // Closing the header uses the same offset that bounded the loop.
        MathUtils.finishObjectHeader(p, position);
        return new Barcode.DriverLicense(
                documentType,
                firstName,
                middleName,
                lastName,
                gender,
                addressStreet,
                addressCity,
                addressState,
                addressZip,
                birthDate,
                issueDate,
                expiryDate,
                issuingCountry,
                licenseNumber
        );
    }


    @Override
    public final Object[] newArray(int size) {
        return new Barcode.DriverLicense[size];
    }
}
