/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.dalroria.hio.client;

public class ClientWriteHandle{
}
