/*
 * Empty serializable class; instances hold no state and differ only by type.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

public class GameListEvent implements Serializable {
}
