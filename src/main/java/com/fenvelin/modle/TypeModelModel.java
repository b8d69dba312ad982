/*
 * Gson maps each server field by its JSON name onto the public fields, including the nested list
 * of MouldModel entries.
 */
package com.fenvelin.modle;

import com.google.gson.annotations.SerializedName;
import com.fenvelin.wewedding.InvitationAdapter;

import java.util.List;

public class TypeModelModel {
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("id")
    public String id;
    @SerializedName("isDelete")
    public Boolean isDelete;
    @SerializedName("mouldId")
    public Object mouldId;
    @SerializedName("mouldVOS")
    public List<MouldModel> mouldVOS;
    @SerializedName("name")
    public String name;
    @SerializedName("updateTime")
    public String updateTime;

    /**
     * Has no SerializedName and holds an InvitationAdapter reference next to the parsed data.
     */
    public InvitationAdapter invitationAdapter;
}
