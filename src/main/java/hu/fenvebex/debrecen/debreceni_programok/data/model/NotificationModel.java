package hu.fenvebex.debrecen.debreceni_programok.data.model;

import java.io.Serializable;

/**
 * A push notification's payload, passed between activities as the "content" extra. A target_id
 * of 0 means no target.
 */
public class NotificationModel implements Serializable {
    private String topic;
    private String target_type;
    private int target_id;

    public String getTopic() {
        return topic;
    }

    public String getTarget_type() {
        return target_type;
    }

    public int getTarget_id() {
        return target_id;
    }
}
