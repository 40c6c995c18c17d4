/*
 * Has no fields and does not implement Serializable, so Java serialization rejects it.
 */
package com.bratetix.iddzb.entity.event;

public class RoomCalculUnreadEvent{
}
