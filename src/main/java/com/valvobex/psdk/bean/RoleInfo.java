/*
 * Immutable role snapshot with ten final fields set in the constructor. SSPUser.submitExtraData
 * sends all of them, while SSPPay.pay reads only serverId, roleId, roleName and roleLevel.
 * dataType, roleLevel and vip are ints, and createTime is a long.
 */
package com.valvobex.psdk.bean;

public class RoleInfo {

    private final int dataType;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String partyName;
    private final String balance;
    private final int vip;
    private final long createTime;

    /**
     * Arguments follow the field order. dataType and roleLevel are both ints, so swapping them
     * still compiles.
     */
    public RoleInfo(int dataType, String serverId, String serverName, String roleId, String roleName,
                    int roleLevel, String partyName, String balance, int vip, long createTime) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.partyName = partyName;
        this.balance = balance;
        this.vip = vip;
        this.createTime = createTime;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getBalance() {
        return balance;
    }

    public int getVip() {
        return vip;
    }

    public long getCreateTime() {
        return createTime;
    }
}
