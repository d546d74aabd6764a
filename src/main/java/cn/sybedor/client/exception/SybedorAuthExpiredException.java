/*
 * A SybedorException subclass that adds no fields or behaviour beyond its serial version.
 */
package cn.sybedor.client.exception;

/**
 * 认证过期异常
 */
public class SybedorAuthExpiredException extends SybedorException {

	private static final long serialVersionUID = 1L;
}
