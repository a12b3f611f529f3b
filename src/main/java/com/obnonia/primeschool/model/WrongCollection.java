/*
 * A Bmob-stored wrong-answer entry holding a user id, a type code and the question text, which can
 * also be passed through an Android Parcel. Only objectId and these three fields go into the
 * parcel; other BmobObject fields, such as creation time, are not carried.
 */
package com.obnonia.primeschool.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.bmob.v3.BmobObject;

public class WrongCollection extends BmobObject implements Parcelable {
    //uesrId识别用户
    //wrontType是错题的类型：写生字（WRITE_WORD=1）、听写（LISTEN_WRITE=2）、读生字（READ_WORD=3）、查成语（SEARCH_IDIOM=4）
    //question是题目，以String方式存储
    public static final int TYPE_WRITE_WORD=1;
    public static final int TYPE_LISTEN_WRITE=2;
    public static final int TYPE_READ_WORD=3;
    public static final int TYPE_SEARCH_IDIOM=4;
    private String userId;
    /**
     * Stays 0 until set, and 0 matches none of the type constants.
     */
    private int wrongType;
    private String question;

    public WrongCollection() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getWrongType() {
        return wrongType;
    }

    public void setWrongType(int wrongType) {
        this.wrongType = wrongType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: objectId, userId, wrongType,
     * question. Changing one order without the other mixes up the fields.
     */
    private WrongCollection(Parcel in) {
        setObjectId(in.readString());
        userId = in.readString();
        wrongType = in.readInt();
        question = in.readString();
    }

    public static final Creator<WrongCollection> CREATOR = new Creator<WrongCollection>() {
        @Override
        public WrongCollection createFromParcel(Parcel in) {
            return new WrongCollection(in);
        }

        @Override
        public WrongCollection[] newArray(int size) {
            return new WrongCollection[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getObjectId());
        dest.writeString(userId);
        dest.writeInt(wrongType);
        dest.writeString(question);
    }
}
