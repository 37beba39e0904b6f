/*
 * Holds descriptive and download metadata for one skin, mostly as strings, and can be written to
 * and rebuilt from an Android Parcel. writeToParcel writes a fixed sequence of strings, one float,
 * two ints and two longs, and CREATOR reads them back in exactly that order into a fresh instance,
 * so the two method bodies together define the parcel layout. Fields left out of that sequence
 * come back at their declared defaults. Equality depends on the comments field alone.
 */
package com.dradenix.tcl.data.skin;

import android.os.Parcel;
import android.os.Parcelable;

public class SkinSDInfo implements Parcelable {
    /**
     * Not part of the parcel, so an unparcelled copy always starts at 2.0f.
     */
    private float skinVerson = 2.0f;
    String commentId;

    String comments;
    String name = ""; // 皮肤的名字
    String author = ""; // 作者
    String downNumber = ""; // 下载次数
    String dirPathName;
    String ip;
    String userId;
    // type of show
    String showType = "";
    // skin resolution
    String skinResolution;
    // rating 评分
    String rating = "";
    String id; // 皮肤的Id
    /**
     * Travels through the parcel as an int, not a string, so writeInt and readInt must stay
     * paired.
     */
    int isDownLoading; // 是否是正在下载 0没有 1下载中 2已下载
    String skinIcon4x1path; // 4x1 任务栏图标区域
    String skinIcon4x2path; // 4x2 任务栏图标区域
    String skinIconAddress; // 皮肤图标的下载地址
    String skinZipAddress; // 皮肤的下载地址
    String skinApkAddress; // 皮肤APk下载地址
    String skinImage1;// 详细中的图片1
    String skinImage2;// 详细中的图片2
    String skinImage3;// 详细中的图片3
    // picture width and height
    String skinImage1_Width;
    String skinImage2_Width;
    String skinImage3_Width;
    String skinImage1_Height;
    String skinImage2_Height;
    String skinImage3_Height;
    // 皮肤图标的 width and height
    String skinIconWidth;
    String skinIconHeight;
    // 皮肤的发布时间
    String publishTime = "";
    // 皮肤的大小
    String skinSize = "";
    // 皮肤详细描述
    String skinDetailInfo;
    // 皮肤是否是付费的
    String payType;
    // 皮肤引擎版本
    float skinEnginVersion = 5.0f;
    // 皮肤图标的url
    String imageUrl;
    String address;
    /**
     * description, directory and timestamp are not parcelled; after rebuilding from a Parcel they
     * are back to empty strings.
     */
    private String description = "";
    private String directory = "";
    private String timestamp = "";
    // 4x3 任务栏图标区域
    private String skinIcon4x3path;

    /**
     * authorId and authorType are the last two values in the parcel, both written and read as
     * longs.
     */
    long authorId;

    long authorType;
    //1有偿
    int price;

    /**
     * Parcel values carry no names, so each read here must match the write at the same place in
     * writeToParcel; changing the type or order on only one side misaligns every later field.
     */
    public static final Creator<SkinSDInfo> CREATOR = new Creator<SkinSDInfo>() {
        @Override
        public SkinSDInfo createFromParcel(Parcel in) {
            // Starting from the no-arg constructor is why unparcelled fields keep their declared
            // defaults.
            SkinSDInfo sdInfo = new SkinSDInfo();
            sdInfo.name = in.readString();
            sdInfo.author = in.readString();
            sdInfo.downNumber = in.readString();
            sdInfo.skinIconAddress = in.readString();
            sdInfo.skinZipAddress = in.readString();
            sdInfo.skinApkAddress = in.readString();
            sdInfo.rating = in.readString();
            sdInfo.id = in.readString();
            sdInfo.skinIcon4x1path = in.readString();
            sdInfo.skinIcon4x2path = in.readString();
            // The 4x3 path is private and set through its setter here; it is still the eleventh
            // value, right after the 4x1 and 4x2 paths.
            sdInfo.setSkinIcon4x3path(in.readString());
            sdInfo.publishTime = in.readString();
            sdInfo.skinSize = in.readString();
            sdInfo.skinDetailInfo = in.readString();
            sdInfo.payType = in.readString();
            // A float sits between two strings here; reading it with any other type would shift
            // every value after it.
            sdInfo.skinEnginVersion = in.readFloat();
            sdInfo.imageUrl = in.readString();
            sdInfo.comments = in.readString();
            sdInfo.userId = in.readString();
            sdInfo.ip = in.readString();
            sdInfo.address = in.readString();
            // backStatusNum and backStatusMsg are declared after CREATOR, yet they still sit in
            // the middle of the parcel sequence.
            sdInfo.backStatusNum = in.readString();
            sdInfo.backStatusMsg = in.readString();
            sdInfo.showType = in.readString();
            sdInfo.skinResolution = in.readString();
            sdInfo.skinImage1 = in.readString();
            sdInfo.skinImage2 = in.readString();
            sdInfo.skinImage3 = in.readString();
            sdInfo.skinImage1_Width = in.readString();
            sdInfo.skinImage2_Width = in.readString();
            sdInfo.skinImage3_Width = in.readString();
            sdInfo.skinImage1_Height = in.readString();
            sdInfo.skinImage2_Height = in.readString();
            sdInfo.skinImage3_Height = in.readString();
            sdInfo.skinIconWidth = in.readString();
            sdInfo.skinIconHeight = in.readString();
            sdInfo.isDownLoading = in.readInt();
            sdInfo.dirPathName = in.readString();
            sdInfo.commentId = in.readString();
            // payType is written twice, so it is read twice. This second read replaces the first
            // with the duplicate value and keeps price, authorId and authorType aligned; dropping
            // it on only one side would corrupt those three.
            sdInfo.payType = in.readString();

            sdInfo.price = in.readInt();

            sdInfo.authorId = in.readLong();
            sdInfo.authorType = in.readLong();
            return sdInfo;
        }

        @Override
        public SkinSDInfo[] newArray(int size) {
            return new SkinSDInfo[size];
        }
    };
    // server return message head
    String backStatusNum;
    String backStatusMsg;

    public SkinSDInfo() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof SkinSDInfo) {
            SkinSDInfo sdInfo = (SkinSDInfo) o;
            // Only comments is compared, and two nulls count as equal; for example, two infos with
            // different ids but the same comments string are equal.
            result = this.comments == null ? sdInfo.getComments() == null
                    : this.comments.equals(sdInfo.getComments());
        }
        return result;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(downNumber);
        dest.writeString(skinIconAddress);
        dest.writeString(skinZipAddress);
        dest.writeString(skinApkAddress);
        dest.writeString(rating);
        dest.writeString(id);
        dest.writeString(skinIcon4x1path);
        dest.writeString(skinIcon4x2path);
        dest.writeString(skinIcon4x3path);
        dest.writeString(publishTime);
        dest.writeString(skinSize);
        dest.writeString(skinDetailInfo);
        dest.writeString(payType);
        dest.writeFloat(skinEnginVersion);
        dest.writeString(imageUrl);
        dest.writeString(comments);
        dest.writeString(userId);
        dest.writeString(ip);
        dest.writeString(address);
        dest.writeString(backStatusNum);
        dest.writeString(backStatusMsg);
        dest.writeString(showType);
        dest.writeString(skinResolution);
        dest.writeString(skinImage1);
        dest.writeString(skinImage2);
        dest.writeString(skinImage3);
        dest.writeString(skinImage1_Width);
        dest.writeString(skinImage2_Width);
        dest.writeString(skinImage3_Width);
        dest.writeString(skinImage1_Height);
        dest.writeString(skinImage2_Height);
        dest.writeString(skinImage3_Height);
        dest.writeString(skinIconWidth);
        dest.writeString(skinIconHeight);
        dest.writeInt(isDownLoading);
        dest.writeString(dirPathName);
        dest.writeString(commentId);
        // The second write of payType, matched by the second read in CREATOR.
        dest.writeString(payType);
        dest.writeInt(price);
        dest.writeLong(authorId);
        dest.writeLong(authorType);
    }

    /**
     * CREATOR sets the private 4x3 path through this method.
     */
    public void setSkinIcon4x3path(String skinIcon4x3path) {
        this.skinIcon4x3path = skinIcon4x3path;
    }
}
