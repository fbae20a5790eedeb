package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

/**
 * data stays null until set; it carries the stored order's id and its readable code.
 */
public class CallbackOrder implements Serializable {

    public String status = "";
    public Data data = null;

    public static class Data implements Serializable {
        public Long id = -1L;
        public String code = "";
    }

}
