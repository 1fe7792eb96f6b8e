/*
 * Empty abstract MessageBuilder base, typed by its message and by its own builder subtype.
 */
package unnamed;

public abstract class AbstractMessageBuilder<MessageType extends ProtoMessage<MessageType, BuilderType>, BuilderType extends AbstractMessageBuilder<MessageType, BuilderType>> implements MessageBuilder {
}
