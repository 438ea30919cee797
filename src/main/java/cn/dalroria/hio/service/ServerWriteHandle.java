/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.dalroria.hio.service;

public class ServerWriteHandle {
}
