/*
 * Holds a status string and a list of Comment objects named comentlist, both starting empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackcomment implements Serializable {

    public String status = "";
    public List<Comment> comentlist = new ArrayList<>();
}
