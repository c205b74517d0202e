/*
 * Lists the status codes the SDK reports, each pairing a numeric code with a Chinese message.
 * Codes 0, 1 and 10 are general results, and the remaining codes sit in blocks of thousands:
 * registration (3000s), login (4000s), SMS (5000s), real-name checks (6000s), phone binding
 * (7000s) and payment (8000s). getName maps a code back to its message by linear search.
 */
package com.lorriria.sdk.bean;

public enum  ResponseCode {

    /**
     * 通用状态码
     */
    SUCCESS(0,"SUCCESS"),
    ERROR(1,"ERROR"),
    NEED_LOGIN(10,"尚未登录"),

    REG_SUCCESS(3000,"注册成功"),
    REG_FAIL(3001,"注册失败"),
    REG_INFO_EMPTY(3002,"用户名和密码不能为空"),
    REG_ALREADY_EXIST(3003,"用户已存在"),

    SIGN_SUCCESS(4000,"登录成功"),
    SIGN_FAIL(4001,"登录失败"),
    SIGN_NOT_MATCH(4002,"用户名或密码错误"),
    SIGN_PHONE_NOT_EXIST(4003,"手机号尚未注册"),
    SING_ERROR_CODE(4004,"验证码错误"),

    SMS_SEND_SUCCESS(5000,"短信发送成功"),
    SMS_SEND_FAIL(5001,"发送失败"),
    SMS_SEND_TOO_MUCH(5002,"当天发送次数已到上限"),
    SMS_PHONE_FORMAT(5003,"手机号格式错误"),
    SMS_INVALID(5004,"短信已失效"),
    SMS_NOT_MATCH(5005,"短信错误"),

    NAME_SUCCESS(6000,"实名认证成功"),
    NAME_FAIL(6001,"实名认证失败"),
    NAME_NOT_EXIST(6002,"用户不存在"),
    NAME_ALREADY(6003,"该用户已实名认证"),
    NAME_FORMAT(6004,"身份证号码错误"),
    NAME_NOT_MATCH(6005,"身份证号码与姓名不匹配"),
    NAME_NOT_VALUABLE(6006,"身份证号码无效"),
    NAME_ERROR(6007,"查询身份证信息失败"),

    BIND_SUCCESS(7000,"绑定成功"),
    BIND_FAIL(7001,"绑定失败"),
    BIND_NOT_EXIST(7002,"用户不存在"),
    BIND_ALREADY(7003,"已绑定手机"),
    BIND_ERROR_PASSWORD(7004,"密码错误"),
    BIND_PHONE_INVALID(7005,"手机号不可用"),
    BIND_CODE(7006,"验证码错误"),
    PAY_SUCCESS(8000,"支付成功"),
    PAY_FAIL(8001,"支付失败"),
    PAY_NOT_YET(8002,"未支付"),
    PAY_NOT_EXIST(8003,"订单不存在");

    private final int code;
    private final String desc;

    ResponseCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in declaration order and returns the desc of the first code that matches; for
     * example, 4002 yields the wrong-credentials message. An unknown code returns the fixed text
     * "null status error". status is unboxed for the comparison, so a null argument throws
     * NullPointerException.
     */
    public static String getName(Integer status){
        for (ResponseCode responseCode : ResponseCode.values()){
            if (responseCode.getCode()==status){
                return responseCode.getDesc();
            }
        }
        return "null status error";
    }
}
