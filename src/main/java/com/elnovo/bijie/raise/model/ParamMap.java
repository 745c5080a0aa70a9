/*
 * An empty Serializable class that holds no fields.
 */
package com.elnovo.bijie.raise.model;

import java.io.Serializable;

public class ParamMap implements Serializable {

}
