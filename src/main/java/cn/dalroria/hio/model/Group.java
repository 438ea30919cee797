/*
 * Serializable model pairing a group ID with a list of user IDs; it declares no accessors.
 */
package cn.dalroria.hio.model;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    public static final long serialVersionUID = 1L;

    private String id;
    private List<String> userIdList;
}
