/*
 * Mutable record of a game role: zone id and name, role id and name, and level.
 */
package com.zenvono.pay.entity;

public class RoleInfo {
    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public int roleLevel;
}
