package server;

import java.util.LinkedHashMap;

/** A JSON object being built for an answer (keys in insertion order); Gson writes it as it is. */
public class Obj extends LinkedHashMap<String, Object> {

    /** Puts key and value and returns this object; a null value leaves the key out. */
    public Obj with(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
        return this;
    }

    /** A success answer: api_code "200". */
    public static Obj ok() {
        return new Obj().with("api_code", "200").with("api_msg", "ok");
    }

    /** A refusal: api_code with the reason in api_msg (and msg, which ResponseResult.getMsg() reads). */
    public static Obj fail(String code, String msg) {
        return new Obj().with("api_code", code).with("api_msg", msg).with("msg", msg);
    }
}
