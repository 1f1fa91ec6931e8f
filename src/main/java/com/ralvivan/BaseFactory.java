/*
 * Abstract base for encoder holders of Encodable types; it adds no members.
 */
package com.ralvivan;

public abstract class BaseFactory<T extends Encodable> implements EncoderHolder<T> {

}
