package com.solrera.oilcivil.dao.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One oil test: the oil type (1..4), the detector's result (1..4), its score, percent, headline,
 * tmp and hea values, and when it was made.
 */
@Entity
public class OilHistory implements Parcelable {

    @Id(autoincrement = true)
    private Long id;
    private int type;
    private int result;
    private float score;
    private float percent;
    private String doc;
    private float tmp;
    private float hea;
    private long date;

    @Generated(hash = 1717519383)
    public OilHistory(Long id, int type, int result, float score, float percent, String doc,
                      float tmp, float hea, long date) {
        this.id = id;
        this.type = type;
        this.result = result;
        this.score = score;
        this.percent = percent;
        this.doc = doc;
        this.tmp = tmp;
        this.hea = hea;
        this.date = date;
    }

    @Generated(hash = 1190599446)
    public OilHistory() {
    }

    protected OilHistory(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        type = in.readInt();
        result = in.readInt();
        score = in.readFloat();
        percent = in.readFloat();
        doc = in.readString();
        tmp = in.readFloat();
        hea = in.readFloat();
        date = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(type);
        dest.writeInt(result);
        dest.writeFloat(score);
        dest.writeFloat(percent);
        dest.writeString(doc);
        dest.writeFloat(tmp);
        dest.writeFloat(hea);
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OilHistory> CREATOR = new Creator<OilHistory>() {
        @Override
        public OilHistory createFromParcel(Parcel in) {
            return new OilHistory(in);
        }

        @Override
        public OilHistory[] newArray(int size) {
            return new OilHistory[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return this.result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public float getScore() {
        return this.score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getPercent() {
        return this.percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getDoc() {
        return this.doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    public float getTmp() {
        return this.tmp;
    }

    public void setTmp(float tmp) {
        this.tmp = tmp;
    }

    public float getHea() {
        return this.hea;
    }

    public void setHea(float hea) {
        this.hea = hea;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
