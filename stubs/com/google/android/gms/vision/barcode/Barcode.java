/*
 * Stand-in for Mobile Vision's Barcode (com.google.android.gms:play-services-vision, which no
 * registry serves): a decoded barcode as plain fields, with the nested value types and
 * constructors that the app's barcode/parcel readers build. Their CREATORs only make arrays:
 * the stand-in has no parcel form of its own (the detector hands barcodes over in-process).
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Holds a decoded barcode as public fields that are set only through the constructors. The
 * library's Barcode and its nested value types are Parcelable, but this class implements no
 * Parcelable. Each nested CREATOR comes from creator(), whose createFromParcel throws
 * UnsupportedOperationException naming the class, so only newArray works.
 */
public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
    public int valueFormat;
    public Point[] cornerPoints;
    public Email email;
    public Phone phone;
    public Sms sms;
    public WiFi wifi;
    public UrlBookmark url;
    public GeoPoint geoPoint;
    public CalendarEvent calendarEvent;
    public ContactInfo contactInfo;
    public DriverLicense driverLicense;
    public byte[] rawBytes;

    public Barcode(int format, String rawValue, String displayValue, int valueFormat, Point[] cornerPoints,
                   Email email, Phone phone, Sms sms, WiFi wifi, UrlBookmark url, GeoPoint geoPoint,
                   CalendarEvent calendarEvent, ContactInfo contactInfo, DriverLicense driverLicense, byte[] rawBytes) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.valueFormat = valueFormat;
        this.cornerPoints = cornerPoints;
        this.email = email;
        this.phone = phone;
        this.sms = sms;
        this.wifi = wifi;
        this.url = url;
        this.geoPoint = geoPoint;
        this.calendarEvent = calendarEvent;
        this.contactInfo = contactInfo;
        this.driverLicense = driverLicense;
        this.rawBytes = rawBytes;
    }

    /**
     * newArray builds a typed array by reflection: newArray(3) on Phone.CREATOR gives a Phone[3]
     * of nulls. createFromParcel never reads the parcel, unlike the library's creators, which
     * rebuild the object from it.
     */
    private static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                throw new UnsupportedOperationException("stand-in " + type.getName() + " has no parcel form");
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    public static class Address {
        public static final Parcelable.Creator<Address> CREATOR = creator(Address.class);
        public int type;
        public String[] addressLines;

        public Address(int type, String[] addressLines) {
            this.type = type;
            this.addressLines = addressLines;
        }
    }

    public static class CalendarDateTime {
        public static final Parcelable.Creator<CalendarDateTime> CREATOR = creator(CalendarDateTime.class);
        public int year;
        public int month;
        public int day;
        public int hours;
        public int minutes;
        public int seconds;
        public boolean isUtc;
        public String rawValue;

        public CalendarDateTime(int year, int month, int day, int hours, int minutes, int seconds, boolean isUtc, String rawValue) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.isUtc = isUtc;
            this.rawValue = rawValue;
        }
    }

    public static class CalendarEvent {
        public static final Parcelable.Creator<CalendarEvent> CREATOR = creator(CalendarEvent.class);
        public String summary;
        public String description;
        public String location;
        public String organizer;
        public String status;
        public CalendarDateTime start;
        public CalendarDateTime end;

        public CalendarEvent(String summary, String description, String location, String organizer, String status,
                             CalendarDateTime start, CalendarDateTime end) {
            this.summary = summary;
            this.description = description;
            this.location = location;
            this.organizer = organizer;
            this.status = status;
            this.start = start;
            this.end = end;
        }
    }

    public static class ContactInfo {
        public static final Parcelable.Creator<ContactInfo> CREATOR = creator(ContactInfo.class);
        public PersonName name;
        public String title;
        public String organization;
        public Phone[] phones;
        public Email[] emails;
        public String[] urls;
        public Address[] addresses;

        public ContactInfo(PersonName name, String title, String organization, Phone[] phones, Email[] emails,
                           String[] urls, Address[] addresses) {
            this.name = name;
            this.title = title;
            this.organization = organization;
            this.phones = phones;
            this.emails = emails;
            this.urls = urls;
            this.addresses = addresses;
        }
    }

    public static class DriverLicense {
        public static final Parcelable.Creator<DriverLicense> CREATOR = creator(DriverLicense.class);
        public String documentType;
        public String firstName;
        public String middleName;
        public String lastName;
        public String gender;
        public String addressStreet;
        public String addressCity;
        public String addressState;
        public String addressZip;
        public String birthDate;
        public String issueDate;
        public String expiryDate;
        public String issuingCountry;
        public String licenseNumber;

        public DriverLicense(String documentType, String firstName, String middleName, String lastName, String gender,
                             String addressStreet, String addressCity, String addressState, String addressZip,
                             String birthDate, String issueDate, String expiryDate, String issuingCountry,
                             String licenseNumber) {
            this.documentType = documentType;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.gender = gender;
            this.addressStreet = addressStreet;
            this.addressCity = addressCity;
            this.addressState = addressState;
            this.addressZip = addressZip;
            this.birthDate = birthDate;
            this.issueDate = issueDate;
            this.expiryDate = expiryDate;
            this.issuingCountry = issuingCountry;
            this.licenseNumber = licenseNumber;
        }
    }

    public static class Email {
        public static final Parcelable.Creator<Email> CREATOR = creator(Email.class);
        public int type;
        public String address;
        public String body;
        public String subject;

        public Email(int type, String address, String body, String subject) {
            this.type = type;
            this.address = address;
            this.body = body;
            this.subject = subject;
        }
    }

    public static class GeoPoint {
        public static final Parcelable.Creator<GeoPoint> CREATOR = creator(GeoPoint.class);
        public double lat;
        public double lng;

        public GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static class PersonName {
        public static final Parcelable.Creator<PersonName> CREATOR = creator(PersonName.class);
        public String formattedName;
        public String pronunciation;
        public String prefix;
        public String first;
        public String middle;
        public String last;
        public String suffix;

        public PersonName(String formattedName, String pronunciation, String prefix, String first, String middle,
                          String last, String suffix) {
            this.formattedName = formattedName;
            this.pronunciation = pronunciation;
            this.prefix = prefix;
            this.first = first;
            this.middle = middle;
            this.last = last;
            this.suffix = suffix;
        }
    }

    public static class Phone {
        public static final Parcelable.Creator<Phone> CREATOR = creator(Phone.class);
        public int type;
        public String number;

        public Phone(int type, String number) {
            this.type = type;
            this.number = number;
        }
    }

    public static class Sms {
        public static final Parcelable.Creator<Sms> CREATOR = creator(Sms.class);
        public String phoneNumber;
        public String message;

        public Sms(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }
    }

    public static class UrlBookmark {
        public static final Parcelable.Creator<UrlBookmark> CREATOR = creator(UrlBookmark.class);
        public String title;
        public String url;

        public UrlBookmark(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    public static class WiFi {
        public static final Parcelable.Creator<WiFi> CREATOR = creator(WiFi.class);
        public String ssid;
        public String password;
        public int encryptionType;

        public WiFi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }
    }
}
