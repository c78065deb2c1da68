/*
 * Values are stored by field name in a LinkedHashMap, so toString lists them in first-set order,
 * and setting a field again keeps its place.
 */
package com.supersdk.common.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK's role (and server) data: keeps what is set, shows it in toString.
 */
public class GameInfor {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setRole_type(String role_type) {
        values.put("role_type", role_type);
    }

    public void setService_name(String service_name) {
        values.put("service_name", service_name);
    }

    public void setService_id(String service_id) {
        values.put("service_id", service_id);
    }

    public void setRole_id(String role_id) {
        values.put("role_id", role_id);
    }

    public void setPower_value(String power_value) {
        values.put("power_value", power_value);
    }

    public void setRole_name(String role_name) {
        values.put("role_name", role_name);
    }

    public void setRole_level(String role_level) {
        values.put("role_level", role_level);
    }

    public void setDescribe(String describe) {
        values.put("describe", describe);
    }

    public void setMoney(String money) {
        values.put("money", money);
    }

    public void setExperience(String experience) {
        values.put("experience", experience);
    }

    public void setVip(String vip) {
        values.put("vip", vip);
    }

    public void setPartyName(String partyName) {
        values.put("partyName", partyName);
    }

    public void setRole_time(String role_time) {
        values.put("role_time", role_time);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
