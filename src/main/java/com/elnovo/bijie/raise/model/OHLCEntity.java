/*
 * An empty class: it holds no fields and has no methods.
 */
package com.elnovo.bijie.raise.model;

public class OHLCEntity {

}
