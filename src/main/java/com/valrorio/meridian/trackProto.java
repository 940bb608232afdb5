/*
 * Defines a set of nested protocol-buffer lite message types and converts them to and from the
 * protobuf wire format. The types are a repeated list of update records, the update record itself,
 * three small nested records it can carry, and a request type with a repeated list of such
 * requests. Each message keeps its fields private, exposes getters, and is changed only through
 * its nested Builder, which copies the instance before each write so a message already built stays
 * as it was. Output goes through writeTo and getSerializedSize, which skip any field equal to its
 * default. Input goes through the static parseFrom family into dynamicMethod's MERGE_FROM_STREAM
 * case, which switches on wire tags and skips fields it does not know. Each type holds a frozen
 * DEFAULT_INSTANCE, built in its static initializer, that seeds builders, supplies clear values
 * and serves as the parsing template.
 */
package com.valrorio.meridian;

/**
 * Holder for the static nested message, enum and view types below; the private constructor below
 * keeps it from being instantiated.
 */
public final class trackProto {
  private trackProto() {}
  /**
   * Leaves the registry as it is because none of these messages declares extensions; the extension
   * registry arguments accepted by the parse methods below only reach nested readMessage calls.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Message with one repeated field, number 1, holding AssetUpdate records; the list order is the
   * order in which records are written and read back.
   */
  public static final class AssetUpdateList extends
      com.google.protobuf.GeneratedMessageLite<
          AssetUpdateList, AssetUpdateList.Builder> implements
      AssetUpdateListOrBuilder {
    /**
     * Starts from the shared immutable empty list so that creating an instance allocates no list;
     * the first mutation swaps in a mutable copy.
     */
    private AssetUpdateList() {
      assetUpdates_ = emptyProtobufList();
    }
    public static final int ASSET_UPDATES_FIELD_NUMBER = 1;
    /**
     * Holds the shared empty list, a mutable list owned by this instance, or a list frozen by
     * MAKE_IMMUTABLE; every mutator checks isModifiable through the ensure method before writing.
     */
    private com.google.protobuf.Internal.ProtobufList<AssetUpdate> assetUpdates_;
    /**
     * Returns the internal list itself rather than a copy; on a built message that list is frozen,
     * so a caller's add or remove fails instead of changing the message.
     */
    public java.util.List<AssetUpdate> getAssetUpdatesList() {
      return assetUpdates_;
    }
    /**
     * Exposes the same list under the wider element type; no conversion is made because each
     * AssetUpdate already implements the view interface.
     */
    public java.util.List<? extends AssetUpdateOrBuilder> 
        getAssetUpdatesOrBuilderList() {
      return assetUpdates_;
    }
    public int getAssetUpdatesCount() {
      return assetUpdates_.size();
    }
    /**
     * Plain positional read; an index outside 0 to count minus one throws
     * IndexOutOfBoundsException from the list.
     */
    public AssetUpdate getAssetUpdates(int index) {
      return assetUpdates_.get(index);
    }
    public AssetUpdateOrBuilder getAssetUpdatesOrBuilder(
        int index) {
      return assetUpdates_.get(index);
    }
    /**
     * Replaces the shared empty list or a frozen list with a private mutable copy, so a write can
     * never reach the default instance or a list that a built message still holds; a list that is
     * already mutable is used in place.
     */
    private void ensureAssetUpdatesIsMutable() {
      if (!assetUpdates_.isModifiable()) {
        assetUpdates_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(assetUpdates_);
       }
    }
    /**
     * Null is rejected before the mutability step, so a failed call leaves the list object exactly
     * as it was.
     */
    private void setAssetUpdates(
        int index, AssetUpdate value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureAssetUpdatesIsMutable();
      assetUpdates_.set(index, value);
    }
    /**
     * Builds the nested value at call time and stores the built message, not the builder, so the
     * stored element is a finished AssetUpdate.
     */
    private void setAssetUpdates(
        int index, AssetUpdate.Builder builderForValue) {
      ensureAssetUpdatesIsMutable();
      assetUpdates_.set(index, builderForValue.build());
    }
    /**
     * Appends at the end; null is rejected up front because the list would otherwise hold an
     * element the writer cannot encode.
     */
    private void addAssetUpdates(AssetUpdate value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureAssetUpdatesIsMutable();
      assetUpdates_.add(value);
    }
    /**
     * Inserts and shifts later entries one place right; an index equal to the current count
     * appends, and anything larger throws.
     */
    private void addAssetUpdates(
        int index, AssetUpdate value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureAssetUpdatesIsMutable();
      assetUpdates_.add(index, value);
    }
    private void addAssetUpdates(
        AssetUpdate.Builder builderForValue) {
      ensureAssetUpdatesIsMutable();
      assetUpdates_.add(builderForValue.build());
    }
    private void addAssetUpdates(
        int index, AssetUpdate.Builder builderForValue) {
      ensureAssetUpdatesIsMutable();
      assetUpdates_.add(index, builderForValue.build());
    }
    /**
     * Appends every value from the iterable in its iteration order after making sure the list is
     * private and mutable.
     */
    private void addAllAssetUpdates(
        Iterable<? extends AssetUpdate> values) {
      ensureAssetUpdatesIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, assetUpdates_);
    }
    /**
     * Assigns the shared empty list instead of clearing in place, so any list object handed out
     * earlier keeps its contents.
     */
    private void clearAssetUpdates() {
      assetUpdates_ = emptyProtobufList();
    }
    /**
     * Removes one entry and shifts the later ones left; an out-of-range index throws from the
     * list.
     */
    private void removeAssetUpdates(int index) {
      ensureAssetUpdatesIsMutable();
      assetUpdates_.remove(index);
    }

    /**
     * Writes each record as its own length-delimited field 1 entry in list order; with an empty
     * list nothing is written, so an empty message encodes to zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      for (int i = 0; i < assetUpdates_.size(); i++) {
        output.writeMessage(1, assetUpdates_.get(i));
      }
    }

    /**
     * A cached value of -1 means the size has not been computed yet; the first call sums the
     * entries, stores the total in memoizedSerializedSize, and later calls return it directly.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each entry costs tag bytes, a length prefix and the nested size; an entry whose own size
      // is 20 adds 1 tag byte, 1 length byte and 20 bytes, so 22.
      for (int i = 0; i < assetUpdates_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, assetUpdates_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parseFrom variant hands DEFAULT_INSTANCE to the library as the template; the library
     * fills a fresh instance through MERGE_FROM_STREAM and reports malformed input as
     * InvalidProtocolBufferException.
     */
    public static AssetUpdateList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    /**
     * The registry is passed down to the nested readMessage calls; since no extensions exist it
     * changes nothing in the result.
     */
    public static AssetUpdateList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetUpdateList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetUpdateList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetUpdateList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetUpdateList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another in one stream; at a clean end of stream the library returns null instead
     * of a message.
     */
    public static AssetUpdateList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AssetUpdateList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AssetUpdateList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetUpdateList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Seeds a builder from the frozen default instance, so all fields start at their defaults and
     * the builder copies before its first write.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype over the defaults; the prototype itself is not changed by later edits
     * on the returned builder.
     */
    public static Builder newBuilder(AssetUpdateList prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutating wrapper around a private instance: each setter calls copyOnWrite and then the
     * message's private setter, and returns this so calls can be chained.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          AssetUpdateList, Builder> implements
        AssetUpdateListOrBuilder {
      /**
       * Starts from the default instance; copyOnWrite replaces it with a private copy before the
       * first change.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * Wraps the list as unmodifiable so callers cannot bypass copyOnWrite by editing the list
       * directly.
       */
      public java.util.List<AssetUpdate> getAssetUpdatesList() {
        return java.util.Collections.unmodifiableList(
            instance.getAssetUpdatesList());
      }
      public int getAssetUpdatesCount() {
        return instance.getAssetUpdatesCount();
      }
      public AssetUpdate getAssetUpdates(int index) {
        return instance.getAssetUpdates(index);
      }
      /**
       * The copy step comes before the write so that a message already returned by build keeps its
       * old entry; the index must lie within the current count.
       */
      public Builder setAssetUpdates(
          int index, AssetUpdate value) {
        copyOnWrite();
        instance.setAssetUpdates(index, value);
        return this;
      }
      public Builder setAssetUpdates(
          int index, AssetUpdate.Builder builderForValue) {
        copyOnWrite();
        instance.setAssetUpdates(index, builderForValue);
        return this;
      }
      /**
       * A null value passes copyOnWrite and then throws in the private method, leaving the entries
       * unchanged.
       */
      public Builder addAssetUpdates(AssetUpdate value) {
        copyOnWrite();
        instance.addAssetUpdates(value);
        return this;
      }
      public Builder addAssetUpdates(
          int index, AssetUpdate value) {
        copyOnWrite();
        instance.addAssetUpdates(index, value);
        return this;
      }
      public Builder addAssetUpdates(
          AssetUpdate.Builder builderForValue) {
        copyOnWrite();
        instance.addAssetUpdates(builderForValue);
        return this;
      }
      public Builder addAssetUpdates(
          int index, AssetUpdate.Builder builderForValue) {
        copyOnWrite();
        instance.addAssetUpdates(index, builderForValue);
        return this;
      }
      /**
       * Appends in iteration order; an empty iterable leaves the entries as they were apart from
       * the copy.
       */
      public Builder addAllAssetUpdates(
          Iterable<? extends AssetUpdate> values) {
        copyOnWrite();
        instance.addAllAssetUpdates(values);
        return this;
      }
      /**
       * Replaces the list with the shared empty list in the builder's private copy; earlier built
       * messages keep their entries.
       */
      public Builder clearAssetUpdates() {
        copyOnWrite();
        instance.clearAssetUpdates();
        return this;
      }
      /**
       * Removes one entry by position, shifting later entries left.
       */
      public Builder removeAssetUpdates(int index) {
        copyOnWrite();
        instance.removeAssetUpdates(index);
        return this;
      }
    }
    /**
     * Single entry point the library calls for instance creation, freezing, builder creation,
     * visiting, stream merging, default lookup and parser lookup; any other request reaches the
     * throw at the end.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        // Fresh mutable instance with the shared empty list, used as the target of parsing and of
        // builder copies.
        case NEW_MUTABLE_INSTANCE: {
          return new AssetUpdateList();
        }
        // Answers with a non-null value without checking any field, so every instance of this type
        // counts as initialized.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Freezes the list so later add or remove calls on it fail; the static block below relies
        // on this to make the default instance unchangeable.
        case MAKE_IMMUTABLE: {
          assetUpdates_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // The visitor decides what combining means; under merging, the other message's records are
        // appended after this one's.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          AssetUpdateList other = (AssetUpdateList) arg1;
          assetUpdates_= visitor.visitList(assetUpdates_, other.assetUpdates_);
          return this;
        }
        // Reads tag and value pairs until the stream ends or an end-group tag stops skipField;
        // each recognised tag updates one field.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // A tag packs field number times 8 plus the wire type; 10 is field 1 with wire type
              // 2, a length-delimited record.
              int tag = input.readTag();
              switch (tag) {
                // readTag returns 0 once the input is used up, which ends the loop normally.
                case 0:
                  done = true;
                  break;
                // Java matches this default only when no case label fits, wherever it stands;
                // unknown fields are skipped and not kept, so writing the message again leaves
                // them out.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Each occurrence appends one record; a stream carrying this tag three times
                // yields three entries in that order.
                case 10: {
                  // The list may still be the shared frozen empty list, so it is copied before the
                  // first append.
                  if (!assetUpdates_.isModifiable()) {
                    assetUpdates_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(assetUpdates_);
                  }
                  assetUpdates_.add(
                      input.readMessage(AssetUpdate.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // dynamicMethod declares no checked exceptions, so the parse error is wrapped in an
            // unchecked one carrying the partly filled message.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Any other I/O failure is turned into a protocol-buffer exception with the same
            // message text and the partial message attached, then wrapped the same way.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Reached directly and also by falling out of MERGE_FROM_STREAM once its loop ends, which
        // is why fallthrough warnings are suppressed above.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Creates the parser lazily and once; it builds new messages by copying from
        // DEFAULT_INSTANCE.
        case GET_PARSER: {
          // The outer check avoids locking once PARSER is set, and the inner check under the class
          // lock stops two threads from each creating a parser.
          if (PARSER == null) {    synchronized (AssetUpdateList.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any request not handled by a case above.
      throw new UnsupportedOperationException();
    }


    /**
     * Shared template instance; it is frozen before any caller can see it.
     */
    private static final AssetUpdateList DEFAULT_INSTANCE;
    static {
      // Created and frozen inside the class initializer, so the first access to the class already
      // gets an instance whose list cannot change.
      DEFAULT_INSTANCE = new AssetUpdateList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Returns the shared frozen instance: an empty list and zero bytes on the wire.
     */
    public static AssetUpdateList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Volatile so that a thread reading a non-null PARSER also sees the parser fully built.
     */
    private static volatile com.google.protobuf.Parser<AssetUpdateList> PARSER;

    /**
     * Goes through getParserForType, which reaches the GET_PARSER case above.
     */
    public static com.google.protobuf.Parser<AssetUpdateList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by the message and its Builder, so code can read either without knowing
   * which one it holds.
   */
  public interface AssetUpdateListOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<AssetUpdate> getAssetUpdatesList();
    AssetUpdate getAssetUpdates(int index);
    int getAssetUpdatesCount();
  }
  /**
   * Record with 22 fields: nine strings, five doubles, an enum, two 64-bit integers, a boolean and
   * four repeated fields.
   */
  public static final class AssetUpdate extends
      com.google.protobuf.GeneratedMessageLite<
          AssetUpdate, AssetUpdate.Builder> implements
      AssetUpdateOrBuilder {
    /**
     * Strings start as empty and lists as the shared empty list, so no getter ever returns null;
     * numeric fields start at 0 and the boolean at false by Java defaults.
     */
    private AssetUpdate() {
      mac_ = "";
      id_ = "";
      name_ = "";
      locationId_ = "";
      mapId_ = "";
      created_ = "";
      modified_ = "";
      externalId_ = "";
      imageUrl_ = "";
      tags_ = emptyProtobufList();
      tagIds_ = emptyProtobufList();
      zoneEvents_ = emptyProtobufList();
      mapEvents_ = emptyProtobufList();
    }
    /**
     * Maps the wire numbers 0 and 1 to constants; DELETE is 0 and is therefore the default, so an
     * event type of DELETE writes nothing and a reader sees 0, which maps back to DELETE.
     */
    public enum EventType
        implements com.google.protobuf.Internal.EnumLite {
      DELETE(0),
      UPDATE(1),
      /**
       * Stands for any stored number other than 0 or 1; forNumber never returns it, and
       * getEventType substitutes it when forNumber gives null.
       */
      UNRECOGNIZED(-1),
      ;

      public static final int DELETE_VALUE = 0;
      public static final int UPDATE_VALUE = 1;


      /**
       * Returns the wire number given to the constant; UNRECOGNIZED yields -1.
       */
      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static EventType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for any number outside the known values, so callers must check the result;
       * getEventType does this.
       */
      public static EventType forNumber(int value) {
        switch (value) {
          case 0: return DELETE;
          case 1: return UPDATE;
          default: return null;
        }
      }

      /**
       * Lookup object the library uses to turn wire numbers into constants; it delegates to
       * forNumber, so unknown numbers give null.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<EventType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<
          EventType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<EventType>() {
              public EventType findValueByNumber(int number) {
                return EventType.forNumber(number);
              }
            };


      private final int value;

      private EventType(int value) {
        this.value = value;
      }
    }

    // Presence bits, only combined on merge.
    private int bitField0_;
    /**
     * Field numbers become wire tags as number times 8 plus wire type; for field 1 as a string
     * this is 10, the case matched in MERGE_FROM_STREAM.
     */
    public static final int MAC_FIELD_NUMBER = 1;
    /**
     * Kept non-null: the constructor sets it to an empty string and the setters reject null.
     */
    private java.lang.String mac_;
    public java.lang.String getMac() {
      return mac_;
    }
    /**
     * Encodes the string to UTF-8 on every call without caching; a value of "ab" gives a 2-byte
     * ByteString.
     */
    public com.google.protobuf.ByteString
        getMacBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(mac_);
    }
    /**
     * Setting an empty string has the same effect on the wire as clearing, since writeTo skips
     * empty strings.
     */
    private void setMac(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      mac_ = value;
    }
    /**
     * Takes the value from the default instance, which is the empty string, so the field drops out
     * of the encoding.
     */
    private void clearMac() {
      
      mac_ = getDefaultInstance().getMac();
    }
    /**
     * Checks that the bytes are valid UTF-8 before decoding, so bad input throws and leaves the
     * old value in place.
     */
    private void setMacBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      mac_ = value.toStringUtf8();
    }

    public static final int ID_FIELD_NUMBER = 2;
    /**
     * Field 2 as a string becomes wire tag 18, that is 2 times 8 plus 2.
     */
    private java.lang.String id_;
    public java.lang.String getId() {
      return id_;
    }
    public com.google.protobuf.ByteString
        getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    /**
     * Rejects null; an empty string is stored as given and then omitted by writeTo.
     */
    private void setId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      id_ = value;
    }
    private void clearId() {
      
      id_ = getDefaultInstance().getId();
    }
    private void setIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      id_ = value.toStringUtf8();
    }

    public static final int NAME_FIELD_NUMBER = 3;
    /**
     * Field 3, tag 26 on the wire; empty by default and omitted while empty.
     */
    private java.lang.String name_;
    public java.lang.String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString
        getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * Rejects null with NullPointerException before touching the field.
     */
    private void setName(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    public static final int LOCATION_ID_FIELD_NUMBER = 4;
    /**
     * Field 4, tag 34 on the wire.
     */
    private java.lang.String locationId_;
    public java.lang.String getLocationId() {
      return locationId_;
    }
    public com.google.protobuf.ByteString
        getLocationIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(locationId_);
    }
    private void setLocationId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      locationId_ = value;
    }
    private void clearLocationId() {
      
      locationId_ = getDefaultInstance().getLocationId();
    }
    /**
     * Validates UTF-8 first; only a valid value replaces the stored one.
     */
    private void setLocationIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      locationId_ = value.toStringUtf8();
    }

    public static final int MAP_ID_FIELD_NUMBER = 5;
    /**
     * Field 5, tag 42 on the wire; this type and MapEvent each keep their own separate field of
     * this name.
     */
    private java.lang.String mapId_;
    public java.lang.String getMapId() {
      return mapId_;
    }
    public com.google.protobuf.ByteString
        getMapIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(mapId_);
    }
    private void setMapId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      mapId_ = value;
    }
    private void clearMapId() {
      
      mapId_ = getDefaultInstance().getMapId();
    }
    private void setMapIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      mapId_ = value.toStringUtf8();
    }

    public static final int X_FIELD_NUMBER = 6;
    /**
     * Stored as a double and written as 8 fixed bytes with tag 49, which is 6 times 8 plus wire
     * type 1; the default is 0.0.
     */
    private double x_;
    public double getX() {
      return x_;
    }
    /**
     * Any double is accepted; 0.0 and -0.0 are both equal to 0D and are therefore not written,
     * while NaN is not equal to 0D and is written.
     */
    private void setX(double value) {
      
      x_ = value;
    }
    /**
     * Resets to 0.0, which removes field 6 from the encoding.
     */
    private void clearX() {
      
      x_ = 0D;
    }

    public static final int Y_FIELD_NUMBER = 7;
    /**
     * Field 7, tag 57, 8 fixed bytes when non-zero.
     */
    private double y_;
    public double getY() {
      return y_;
    }
    private void setY(double value) {
      
      y_ = value;
    }
    private void clearY() {
      
      y_ = 0D;
    }

    public static final int EVENT_TYPE_FIELD_NUMBER = 8;
    /**
     * Holds the raw number rather than a constant, so a number not listed in EventType read from
     * the wire is kept; a stored 5 is written back as 5.
     */
    private int eventType_;
    public int getEventTypeValue() {
      return eventType_;
    }
    /**
     * Maps the raw number to a constant and substitutes UNRECOGNIZED when forNumber returns null;
     * for a stored 5 this returns UNRECOGNIZED while getEventTypeValue still returns 5.
     */
    public EventType getEventType() {
      EventType result = EventType.forNumber(eventType_);
      return result == null ? EventType.UNRECOGNIZED : result;
    }
    /**
     * Stores any int without checking it against the known constants.
     */
    private void setEventTypeValue(int value) {
      eventType_ = value;
    }
    /**
     * Rejects null and stores the constant's wire number, 0 for DELETE or 1 for UPDATE.
     */
    private void setEventType(EventType value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      eventType_ = value.getNumber();
    }
    /**
     * Resets to 0, which is DELETE and is therefore omitted by writeTo.
     */
    private void clearEventType() {
      
      eventType_ = 0;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 9;
    /**
     * Written as a signed varint with tag 72; a negative value takes the full 10 varint bytes,
     * while small positive values take fewer.
     */
    private long timestamp_;
    public long getTimestamp() {
      return timestamp_;
    }
    /**
     * Any long is accepted; 0 counts as unset and is not written.
     */
    private void setTimestamp(long value) {
      
      timestamp_ = value;
    }
    private void clearTimestamp() {
      
      timestamp_ = 0L;
    }

    public static final int CREATED_FIELD_NUMBER = 10;
    /**
     * Field 10, tag 82, which still fits in one tag byte.
     */
    private java.lang.String created_;
    public java.lang.String getCreated() {
      return created_;
    }
    public com.google.protobuf.ByteString
        getCreatedBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(created_);
    }
    /**
     * Rejects null; the stored string is written only when non-empty.
     */
    private void setCreated(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      created_ = value;
    }
    private void clearCreated() {
      
      created_ = getDefaultInstance().getCreated();
    }
    private void setCreatedBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      created_ = value.toStringUtf8();
    }

    public static final int MODIFIED_FIELD_NUMBER = 11;
    /**
     * Field 11, tag 90.
     */
    private java.lang.String modified_;
    public java.lang.String getModified() {
      return modified_;
    }
    public com.google.protobuf.ByteString
        getModifiedBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(modified_);
    }
    private void setModified(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      modified_ = value;
    }
    private void clearModified() {
      
      modified_ = getDefaultInstance().getModified();
    }
    private void setModifiedBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      modified_ = value.toStringUtf8();
    }

    public static final int EXTERNAL_ID_FIELD_NUMBER = 12;
    /**
     * Field 12, tag 98.
     */
    private java.lang.String externalId_;
    public java.lang.String getExternalId() {
      return externalId_;
    }
    public com.google.protobuf.ByteString
        getExternalIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(externalId_);
    }
    private void setExternalId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      externalId_ = value;
    }
    private void clearExternalId() {
      
      externalId_ = getDefaultInstance().getExternalId();
    }
    private void setExternalIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      externalId_ = value.toStringUtf8();
    }

    public static final int IMAGE_URL_FIELD_NUMBER = 13;
    /**
     * Field 13, tag 106.
     */
    private java.lang.String imageUrl_;
    public java.lang.String getImageUrl() {
      return imageUrl_;
    }
    public com.google.protobuf.ByteString
        getImageUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(imageUrl_);
    }
    private void setImageUrl(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      imageUrl_ = value;
    }
    private void clearImageUrl() {
      
      imageUrl_ = getDefaultInstance().getImageUrl();
    }
    private void setImageUrlBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      imageUrl_ = value.toStringUtf8();
    }

    public static final int BATTERY_LEVEL_FIELD_NUMBER = 14;
    /**
     * Field 14, a double with tag 113, that is 14 times 8 plus 1.
     */
    private double batteryLevel_;
    public double getBatteryLevel() {
      return batteryLevel_;
    }
    /**
     * 0.0 counts as unset and is omitted, so a reader cannot tell an explicit 0.0 from an absent
     * value.
     */
    private void setBatteryLevel(double value) {
      
      batteryLevel_ = value;
    }
    private void clearBatteryLevel() {
      
      batteryLevel_ = 0D;
    }

    public static final int CONTROL_X_FIELD_NUMBER = 15;
    /**
     * Field 15, tag 121, the largest tag here that still fits in one byte.
     */
    private double controlX_;
    public double getControlX() {
      return controlX_;
    }
    private void setControlX(double value) {
      
      controlX_ = value;
    }
    private void clearControlX() {
      
      controlX_ = 0D;
    }

    public static final int CONTROL_Y_FIELD_NUMBER = 16;
    /**
     * Field 16, tag 129; since 129 is at least 128 the tag needs two varint bytes, so a non-zero
     * value costs 10 bytes.
     */
    private double controlY_;
    public double getControlY() {
      return controlY_;
    }
    private void setControlY(double value) {
      
      controlY_ = value;
    }
    private void clearControlY() {
      
      controlY_ = 0D;
    }

    public static final int IS_CONTROL_TAG_FIELD_NUMBER = 17;
    /**
     * Field 17, tag 136, written as a varint boolean; true costs 2 tag bytes plus 1 value byte,
     * and false is not written.
     */
    private boolean isControlTag_;
    public boolean getIsControlTag() {
      return isControlTag_;
    }
    private void setIsControlTag(boolean value) {
      
      isControlTag_ = value;
    }
    private void clearIsControlTag() {
      
      isControlTag_ = false;
    }

    public static final int CURRENT_ZONE_ID_FIELD_NUMBER = 18;
    /**
     * Field 18, tag 144, signed varint like the timestamp field.
     */
    private long currentZoneId_;
    public long getCurrentZoneId() {
      return currentZoneId_;
    }
    private void setCurrentZoneId(long value) {
      
      currentZoneId_ = value;
    }
    private void clearCurrentZoneId() {
      
      currentZoneId_ = 0L;
    }

    public static final int TAGS_FIELD_NUMBER = 19;
    /**
     * Repeated Tag records, field 19, tag 154; same copy-before-write rules as the other repeated
     * fields.
     */
    private com.google.protobuf.Internal.ProtobufList<Tag> tags_;
    public java.util.List<Tag> getTagsList() {
      return tags_;
    }
    public java.util.List<? extends TagOrBuilder> 
        getTagsOrBuilderList() {
      return tags_;
    }
    public int getTagsCount() {
      return tags_.size();
    }
    public Tag getTags(int index) {
      return tags_.get(index);
    }
    public TagOrBuilder getTagsOrBuilder(
        int index) {
      return tags_.get(index);
    }
    /**
     * Copies the shared or frozen list before any write so that built messages and the default
     * instance keep their entries.
     */
    private void ensureTagsIsMutable() {
      if (!tags_.isModifiable()) {
        tags_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tags_);
       }
    }
    /**
     * Replaces the entry at the given position; null is rejected before the list is copied.
     */
    private void setTags(
        int index, Tag value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureTagsIsMutable();
      tags_.set(index, value);
    }
    private void setTags(
        int index, Tag.Builder builderForValue) {
      ensureTagsIsMutable();
      tags_.set(index, builderForValue.build());
    }
    /**
     * Appends; the list grows by one each call.
     */
    private void addTags(Tag value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureTagsIsMutable();
      tags_.add(value);
    }
    private void addTags(
        int index, Tag value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureTagsIsMutable();
      tags_.add(index, value);
    }
    private void addTags(
        Tag.Builder builderForValue) {
      ensureTagsIsMutable();
      tags_.add(builderForValue.build());
    }
    private void addTags(
        int index, Tag.Builder builderForValue) {
      ensureTagsIsMutable();
      tags_.add(index, builderForValue.build());
    }
    /**
     * Appends all values in iteration order after the mutability step.
     */
    private void addAllTags(
        Iterable<? extends Tag> values) {
      ensureTagsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, tags_);
    }
    /**
     * Swaps in the shared empty list rather than clearing in place.
     */
    private void clearTags() {
      tags_ = emptyProtobufList();
    }
    private void removeTags(int index) {
      ensureTagsIsMutable();
      tags_.remove(index);
    }

    public static final int TAG_IDS_FIELD_NUMBER = 20;
    /**
     * Repeated strings, field 20, tag 162; unlike the single string fields, empty strings inside
     * this list are still written.
     */
    private com.google.protobuf.Internal.ProtobufList<java.lang.String> tagIds_;
    public java.util.List<java.lang.String>
        getTagIdsList() {
      return tagIds_;
    }
    public int getTagIdsCount() {
      return tagIds_.size();
    }
    public java.lang.String getTagIds(int index) {
      return tagIds_.get(index);
    }
    /**
     * Encodes the chosen entry to UTF-8 on each call; the index must be within range.
     */
    public com.google.protobuf.ByteString
        getTagIdsBytes(int index) {
      return com.google.protobuf.ByteString.copyFromUtf8(
          tagIds_.get(index));
    }
    private void ensureTagIdsIsMutable() {
      if (!tagIds_.isModifiable()) {
        tagIds_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tagIds_);
       }
    }
    /**
     * Rejects null and replaces the entry at that position.
     */
    private void setTagIds(
        int index, java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureTagIdsIsMutable();
      tagIds_.set(index, value);
    }
    private void addTagIds(
        java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureTagIdsIsMutable();
      tagIds_.add(value);
    }
    private void addAllTagIds(
        Iterable<java.lang.String> values) {
      ensureTagIdsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, tagIds_);
    }
    private void clearTagIds() {
      tagIds_ = emptyProtobufList();
    }
    /**
     * The UTF-8 check runs before the list is copied, so invalid bytes throw with the list
     * unchanged.
     */
    private void addTagIdsBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      ensureTagIdsIsMutable();
      tagIds_.add(value.toStringUtf8());
    }

    public static final int ZONE_EVENTS_FIELD_NUMBER = 21;
    /**
     * Repeated ZoneEvent records, field 21, tag 170.
     */
    private com.google.protobuf.Internal.ProtobufList<ZoneEvent> zoneEvents_;
    public java.util.List<ZoneEvent> getZoneEventsList() {
      return zoneEvents_;
    }
    public java.util.List<? extends ZoneEventOrBuilder> 
        getZoneEventsOrBuilderList() {
      return zoneEvents_;
    }
    public int getZoneEventsCount() {
      return zoneEvents_.size();
    }
    public ZoneEvent getZoneEvents(int index) {
      return zoneEvents_.get(index);
    }
    public ZoneEventOrBuilder getZoneEventsOrBuilder(
        int index) {
      return zoneEvents_.get(index);
    }
    /**
     * Same copy-before-write step as for the other lists.
     */
    private void ensureZoneEventsIsMutable() {
      if (!zoneEvents_.isModifiable()) {
        zoneEvents_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(zoneEvents_);
       }
    }
    private void setZoneEvents(
        int index, ZoneEvent value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureZoneEventsIsMutable();
      zoneEvents_.set(index, value);
    }
    private void setZoneEvents(
        int index, ZoneEvent.Builder builderForValue) {
      ensureZoneEventsIsMutable();
      zoneEvents_.set(index, builderForValue.build());
    }
    /**
     * Appends one event; null is rejected.
     */
    private void addZoneEvents(ZoneEvent value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureZoneEventsIsMutable();
      zoneEvents_.add(value);
    }
    private void addZoneEvents(
        int index, ZoneEvent value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureZoneEventsIsMutable();
      zoneEvents_.add(index, value);
    }
    private void addZoneEvents(
        ZoneEvent.Builder builderForValue) {
      ensureZoneEventsIsMutable();
      zoneEvents_.add(builderForValue.build());
    }
    private void addZoneEvents(
        int index, ZoneEvent.Builder builderForValue) {
      ensureZoneEventsIsMutable();
      zoneEvents_.add(index, builderForValue.build());
    }
    private void addAllZoneEvents(
        Iterable<? extends ZoneEvent> values) {
      ensureZoneEventsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, zoneEvents_);
    }
    /**
     * Shared empty list replaces the current one.
     */
    private void clearZoneEvents() {
      zoneEvents_ = emptyProtobufList();
    }
    private void removeZoneEvents(int index) {
      ensureZoneEventsIsMutable();
      zoneEvents_.remove(index);
    }

    public static final int MAP_EVENTS_FIELD_NUMBER = 22;
    /**
     * Repeated MapEvent records, field 22, tag 178.
     */
    private com.google.protobuf.Internal.ProtobufList<MapEvent> mapEvents_;
    public java.util.List<MapEvent> getMapEventsList() {
      return mapEvents_;
    }
    public java.util.List<? extends MapEventOrBuilder> 
        getMapEventsOrBuilderList() {
      return mapEvents_;
    }
    public int getMapEventsCount() {
      return mapEvents_.size();
    }
    public MapEvent getMapEvents(int index) {
      return mapEvents_.get(index);
    }
    public MapEventOrBuilder getMapEventsOrBuilder(
        int index) {
      return mapEvents_.get(index);
    }
    /**
     * Copies before the first write so frozen lists stay untouched.
     */
    private void ensureMapEventsIsMutable() {
      if (!mapEvents_.isModifiable()) {
        mapEvents_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(mapEvents_);
       }
    }
    private void setMapEvents(
        int index, MapEvent value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureMapEventsIsMutable();
      mapEvents_.set(index, value);
    }
    private void setMapEvents(
        int index, MapEvent.Builder builderForValue) {
      ensureMapEventsIsMutable();
      mapEvents_.set(index, builderForValue.build());
    }
    /**
     * Appends one event; null is rejected.
     */
    private void addMapEvents(MapEvent value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureMapEventsIsMutable();
      mapEvents_.add(value);
    }
    private void addMapEvents(
        int index, MapEvent value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureMapEventsIsMutable();
      mapEvents_.add(index, value);
    }
    private void addMapEvents(
        MapEvent.Builder builderForValue) {
      ensureMapEventsIsMutable();
      mapEvents_.add(builderForValue.build());
    }
    private void addMapEvents(
        int index, MapEvent.Builder builderForValue) {
      ensureMapEventsIsMutable();
      mapEvents_.add(index, builderForValue.build());
    }
    private void addAllMapEvents(
        Iterable<? extends MapEvent> values) {
      ensureMapEventsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, mapEvents_);
    }
    /**
     * Shared empty list replaces the current one.
     */
    private void clearMapEvents() {
      mapEvents_ = emptyProtobufList();
    }
    private void removeMapEvents(int index) {
      ensureMapEventsIsMutable();
      mapEvents_.remove(index);
    }

    /**
     * Writes fields in ascending field-number order and skips any scalar equal to its default;
     * repeated fields emit one tagged record per element, so an all-default instance writes
     * nothing.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // A value of "ab" writes one tag byte, one length byte of 2, and the two string bytes.
      if (!mac_.isEmpty()) {
        output.writeString(1, getMac());
      }
      if (!id_.isEmpty()) {
        output.writeString(2, getId());
      }
      if (!name_.isEmpty()) {
        output.writeString(3, getName());
      }
      if (!locationId_.isEmpty()) {
        output.writeString(4, getLocationId());
      }
      if (!mapId_.isEmpty()) {
        output.writeString(5, getMapId());
      }
      // The comparison treats -0.0 as zero, so a stored -0.0 is left out and reads back as 0.0.
      if (x_ != 0D) {
        output.writeDouble(6, x_);
      }
      if (y_ != 0D) {
        output.writeDouble(7, y_);
      }
      // Compares against DELETE's number 0; only UPDATE or an unlisted number is written.
      if (eventType_ != EventType.DELETE.getNumber()) {
        output.writeEnum(8, eventType_);
      }
      if (timestamp_ != 0L) {
        output.writeInt64(9, timestamp_);
      }
      if (!created_.isEmpty()) {
        output.writeString(10, getCreated());
      }
      if (!modified_.isEmpty()) {
        output.writeString(11, getModified());
      }
      if (!externalId_.isEmpty()) {
        output.writeString(12, getExternalId());
      }
      if (!imageUrl_.isEmpty()) {
        output.writeString(13, getImageUrl());
      }
      if (batteryLevel_ != 0D) {
        output.writeDouble(14, batteryLevel_);
      }
      if (controlX_ != 0D) {
        output.writeDouble(15, controlX_);
      }
      if (controlY_ != 0D) {
        output.writeDouble(16, controlY_);
      }
      // Only true is written; false is the default.
      if (isControlTag_ != false) {
        output.writeBool(17, isControlTag_);
      }
      if (currentZoneId_ != 0L) {
        output.writeInt64(18, currentZoneId_);
      }
      // Each Tag goes out as a separate length-delimited record with tag 154.
      for (int i = 0; i < tags_.size(); i++) {
        output.writeMessage(19, tags_.get(i));
      }
      // Strings are written one tagged record each, in list order.
      for (int i = 0; i < tagIds_.size(); i++) {
        output.writeString(20, tagIds_.get(i));
      }
      // Each ZoneEvent goes out as its own length-delimited record.
      for (int i = 0; i < zoneEvents_.size(); i++) {
        output.writeMessage(21, zoneEvents_.get(i));
      }
      for (int i = 0; i < mapEvents_.size(); i++) {
        output.writeMessage(22, mapEvents_.get(i));
      }
    }

    /**
     * Must produce exactly the byte count writeTo emits, so each condition here mirrors the one
     * there; the result is cached after the first call.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // For mac "ab": 1 tag byte plus 1 length byte plus 2 data bytes adds 4.
      if (!mac_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getMac());
      }
      if (!id_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getId());
      }
      if (!name_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getName());
      }
      if (!locationId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getLocationId());
      }
      if (!mapId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getMapId());
      }
      // A non-zero double costs 1 tag byte plus 8 value bytes, 9 in all.
      if (x_ != 0D) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(6, x_);
      }
      if (y_ != 0D) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(7, y_);
      }
      // UPDATE costs 1 tag byte plus 1 value byte, 2 in all.
      if (eventType_ != EventType.DELETE.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(8, eventType_);
      }
      // A timestamp of 1 costs 2 bytes; a negative one costs 1 plus 10.
      if (timestamp_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(9, timestamp_);
      }
      if (!created_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(10, getCreated());
      }
      if (!modified_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(11, getModified());
      }
      if (!externalId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(12, getExternalId());
      }
      if (!imageUrl_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(13, getImageUrl());
      }
      if (batteryLevel_ != 0D) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(14, batteryLevel_);
      }
      if (controlX_ != 0D) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(15, controlX_);
      }
      // The two-byte tag for field 16 makes this 2 plus 8, so 10 bytes.
      if (controlY_ != 0D) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(16, controlY_);
      }
      // True costs 2 tag bytes plus 1 value byte, 3 in all.
      if (isControlTag_ != false) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(17, isControlTag_);
      }
      // Signed varint size for field 18 with its two-byte tag.
      if (currentZoneId_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(18, currentZoneId_);
      }
      // Each Tag adds its two-byte tag, a length prefix and its own size.
      for (int i = 0; i < tags_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(19, tags_.get(i));
      }
      {
        // Sums length prefix plus bytes for each string; for "a", "bb" and "" that is 2 plus 3
        // plus 1, so 6, and adding the per-element tag bytes gives 6 plus 6, so 12.
        int dataSize = 0;
        for (int i = 0; i < tagIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(tagIds_.get(i));
        }
        size += dataSize;
        // Field 20 takes a two-byte tag per element.
        size += 2 * getTagIdsList().size();
      }
      // Each ZoneEvent adds its tag, length prefix and nested size.
      for (int i = 0; i < zoneEvents_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(21, zoneEvents_.get(i));
      }
      for (int i = 0; i < mapEvents_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(22, mapEvents_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * All parseFrom variants use DEFAULT_INSTANCE as the template and end up in MERGE_FROM_STREAM
     * on a fresh instance.
     */
    public static AssetUpdate parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetUpdate parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetUpdate parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetUpdate parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetUpdate parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetUpdate parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length first, then that many bytes; returns null when the stream is already
     * at its end.
     */
    public static AssetUpdate parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AssetUpdate parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AssetUpdate parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetUpdate parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype over defaults; later builder edits do not reach the prototype.
     */
    public static Builder newBuilder(AssetUpdate prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Each setter copies the instance first through copyOnWrite and then calls the private setter;
     * getters read the current instance without copying.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          AssetUpdate, Builder> implements
        AssetUpdateOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * Reads straight from the current instance, so it sees every edit made so far.
       */
      public java.lang.String getMac() {
        return instance.getMac();
      }
      public com.google.protobuf.ByteString
          getMacBytes() {
        return instance.getMacBytes();
      }
      /**
       * A null value throws in the private setter after the copy, leaving the field values
       * unchanged.
       */
      public Builder setMac(
          java.lang.String value) {
        copyOnWrite();
        instance.setMac(value);
        return this;
      }
      /**
       * Resets to the empty string, so field 1 drops out of the encoding.
       */
      public Builder clearMac() {
        copyOnWrite();
        instance.clearMac();
        return this;
      }
      /**
       * Bytes that are not valid UTF-8 throw and leave the old value.
       */
      public Builder setMacBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setMacBytes(value);
        return this;
      }

      public java.lang.String getId() {
        return instance.getId();
      }
      public com.google.protobuf.ByteString
          getIdBytes() {
        return instance.getIdBytes();
      }
      /**
       * Same pattern as setMac: copy first, then the null-checked private setter.
       */
      public Builder setId(
          java.lang.String value) {
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      public Builder clearId() {
        copyOnWrite();
        instance.clearId();
        return this;
      }
      public Builder setIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIdBytes(value);
        return this;
      }

      public java.lang.String getName() {
        return instance.getName();
      }
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * Copy-on-write then the private setter; empty strings are stored but not written.
       */
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      public java.lang.String getLocationId() {
        return instance.getLocationId();
      }
      public com.google.protobuf.ByteString
          getLocationIdBytes() {
        return instance.getLocationIdBytes();
      }
      /**
       * Copy first, then store; null throws.
       */
      public Builder setLocationId(
          java.lang.String value) {
        copyOnWrite();
        instance.setLocationId(value);
        return this;
      }
      public Builder clearLocationId() {
        copyOnWrite();
        instance.clearLocationId();
        return this;
      }
      public Builder setLocationIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setLocationIdBytes(value);
        return this;
      }

      public java.lang.String getMapId() {
        return instance.getMapId();
      }
      public com.google.protobuf.ByteString
          getMapIdBytes() {
        return instance.getMapIdBytes();
      }
      /**
       * Sets field 5 on the builder's private copy.
       */
      public Builder setMapId(
          java.lang.String value) {
        copyOnWrite();
        instance.setMapId(value);
        return this;
      }
      public Builder clearMapId() {
        copyOnWrite();
        instance.clearMapId();
        return this;
      }
      public Builder setMapIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setMapIdBytes(value);
        return this;
      }

      public double getX() {
        return instance.getX();
      }
      /**
       * Any double is stored; zero values are omitted by writeTo.
       */
      public Builder setX(double value) {
        copyOnWrite();
        instance.setX(value);
        return this;
      }
      public Builder clearX() {
        copyOnWrite();
        instance.clearX();
        return this;
      }

      public double getY() {
        return instance.getY();
      }
      /**
       * Stores field 7 in the private copy.
       */
      public Builder setY(double value) {
        copyOnWrite();
        instance.setY(value);
        return this;
      }
      public Builder clearY() {
        copyOnWrite();
        instance.clearY();
        return this;
      }

      public int getEventTypeValue() {
        return instance.getEventTypeValue();
      }
      /**
       * Accepts any int; setting 7 makes getEventType return UNRECOGNIZED while getEventTypeValue
       * returns 7, and writeTo emits 7.
       */
      public Builder setEventTypeValue(int value) {
        copyOnWrite();
        instance.setEventTypeValue(value);
        return this;
      }
      public EventType getEventType() {
        return instance.getEventType();
      }
      /**
       * Stores the constant's number; null throws after the copy.
       */
      public Builder setEventType(EventType value) {
        copyOnWrite();
        instance.setEventType(value);
        return this;
      }
      /**
       * Back to 0, which reads as DELETE and is not written.
       */
      public Builder clearEventType() {
        copyOnWrite();
        instance.clearEventType();
        return this;
      }

      public long getTimestamp() {
        return instance.getTimestamp();
      }
      /**
       * Any long is stored; 0 is omitted on the wire.
       */
      public Builder setTimestamp(long value) {
        copyOnWrite();
        instance.setTimestamp(value);
        return this;
      }
      public Builder clearTimestamp() {
        copyOnWrite();
        instance.clearTimestamp();
        return this;
      }

      public java.lang.String getCreated() {
        return instance.getCreated();
      }
      public com.google.protobuf.ByteString
          getCreatedBytes() {
        return instance.getCreatedBytes();
      }
      /**
       * Sets field 10; null throws.
       */
      public Builder setCreated(
          java.lang.String value) {
        copyOnWrite();
        instance.setCreated(value);
        return this;
      }
      public Builder clearCreated() {
        copyOnWrite();
        instance.clearCreated();
        return this;
      }
      public Builder setCreatedBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setCreatedBytes(value);
        return this;
      }

      public java.lang.String getModified() {
        return instance.getModified();
      }
      public com.google.protobuf.ByteString
          getModifiedBytes() {
        return instance.getModifiedBytes();
      }
      /**
       * Sets field 11; null throws.
       */
      public Builder setModified(
          java.lang.String value) {
        copyOnWrite();
        instance.setModified(value);
        return this;
      }
      public Builder clearModified() {
        copyOnWrite();
        instance.clearModified();
        return this;
      }
      public Builder setModifiedBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setModifiedBytes(value);
        return this;
      }

      public java.lang.String getExternalId() {
        return instance.getExternalId();
      }
      public com.google.protobuf.ByteString
          getExternalIdBytes() {
        return instance.getExternalIdBytes();
      }
      /**
       * Sets field 12; null throws.
       */
      public Builder setExternalId(
          java.lang.String value) {
        copyOnWrite();
        instance.setExternalId(value);
        return this;
      }
      public Builder clearExternalId() {
        copyOnWrite();
        instance.clearExternalId();
        return this;
      }
      public Builder setExternalIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setExternalIdBytes(value);
        return this;
      }

      public java.lang.String getImageUrl() {
        return instance.getImageUrl();
      }
      public com.google.protobuf.ByteString
          getImageUrlBytes() {
        return instance.getImageUrlBytes();
      }
      /**
       * Sets field 13; null throws.
       */
      public Builder setImageUrl(
          java.lang.String value) {
        copyOnWrite();
        instance.setImageUrl(value);
        return this;
      }
      public Builder clearImageUrl() {
        copyOnWrite();
        instance.clearImageUrl();
        return this;
      }
      public Builder setImageUrlBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setImageUrlBytes(value);
        return this;
      }

      public double getBatteryLevel() {
        return instance.getBatteryLevel();
      }
      /**
       * Sets field 14; 0.0 is omitted on the wire.
       */
      public Builder setBatteryLevel(double value) {
        copyOnWrite();
        instance.setBatteryLevel(value);
        return this;
      }
      public Builder clearBatteryLevel() {
        copyOnWrite();
        instance.clearBatteryLevel();
        return this;
      }

      public double getControlX() {
        return instance.getControlX();
      }
      /**
       * Sets field 15 on the private copy.
       */
      public Builder setControlX(double value) {
        copyOnWrite();
        instance.setControlX(value);
        return this;
      }
      public Builder clearControlX() {
        copyOnWrite();
        instance.clearControlX();
        return this;
      }

      public double getControlY() {
        return instance.getControlY();
      }
      /**
       * Sets field 16 on the private copy.
       */
      public Builder setControlY(double value) {
        copyOnWrite();
        instance.setControlY(value);
        return this;
      }
      public Builder clearControlY() {
        copyOnWrite();
        instance.clearControlY();
        return this;
      }

      public boolean getIsControlTag() {
        return instance.getIsControlTag();
      }
      /**
       * Passing false has the same wire result as clearing, since only true is written.
       */
      public Builder setIsControlTag(boolean value) {
        copyOnWrite();
        instance.setIsControlTag(value);
        return this;
      }
      public Builder clearIsControlTag() {
        copyOnWrite();
        instance.clearIsControlTag();
        return this;
      }

      public long getCurrentZoneId() {
        return instance.getCurrentZoneId();
      }
      /**
       * Stores field 18; 0 is omitted on the wire.
       */
      public Builder setCurrentZoneId(long value) {
        copyOnWrite();
        instance.setCurrentZoneId(value);
        return this;
      }
      public Builder clearCurrentZoneId() {
        copyOnWrite();
        instance.clearCurrentZoneId();
        return this;
      }

      /**
       * Unmodifiable wrapper, so list edits must go through the builder methods that copy first.
       */
      public java.util.List<Tag> getTagsList() {
        return java.util.Collections.unmodifiableList(
            instance.getTagsList());
      }
      public int getTagsCount() {
        return instance.getTagsCount();
      }
      public Tag getTags(int index) {
        return instance.getTags(index);
      }
      /**
       * Index must be within the current count; null throws after the copy.
       */
      public Builder setTags(
          int index, Tag value) {
        copyOnWrite();
        instance.setTags(index, value);
        return this;
      }
      public Builder setTags(
          int index, Tag.Builder builderForValue) {
        copyOnWrite();
        instance.setTags(index, builderForValue);
        return this;
      }
      /**
       * Appends one Tag to the private copy's list.
       */
      public Builder addTags(Tag value) {
        copyOnWrite();
        instance.addTags(value);
        return this;
      }
      public Builder addTags(
          int index, Tag value) {
        copyOnWrite();
        instance.addTags(index, value);
        return this;
      }
      /**
       * Builds the nested builder now and appends the result.
       */
      public Builder addTags(
          Tag.Builder builderForValue) {
        copyOnWrite();
        instance.addTags(builderForValue);
        return this;
      }
      public Builder addTags(
          int index, Tag.Builder builderForValue) {
        copyOnWrite();
        instance.addTags(index, builderForValue);
        return this;
      }
      /**
       * Appends every value in iteration order.
       */
      public Builder addAllTags(
          Iterable<? extends Tag> values) {
        copyOnWrite();
        instance.addAllTags(values);
        return this;
      }
      /**
       * Empties the list in the private copy only.
       */
      public Builder clearTags() {
        copyOnWrite();
        instance.clearTags();
        return this;
      }
      /**
       * Removes by position, shifting later entries.
       */
      public Builder removeTags(int index) {
        copyOnWrite();
        instance.removeTags(index);
        return this;
      }

      /**
       * Unmodifiable wrapper over the current string list.
       */
      public java.util.List<java.lang.String>
          getTagIdsList() {
        return java.util.Collections.unmodifiableList(
            instance.getTagIdsList());
      }
      public int getTagIdsCount() {
        return instance.getTagIdsCount();
      }
      public java.lang.String getTagIds(int index) {
        return instance.getTagIds(index);
      }
      public com.google.protobuf.ByteString
          getTagIdsBytes(int index) {
        return instance.getTagIdsBytes(index);
      }
      /**
       * Replaces the string at that position; null throws.
       */
      public Builder setTagIds(
          int index, java.lang.String value) {
        copyOnWrite();
        instance.setTagIds(index, value);
        return this;
      }
      /**
       * Appends one string; an empty string is kept and written.
       */
      public Builder addTagIds(
          java.lang.String value) {
        copyOnWrite();
        instance.addTagIds(value);
        return this;
      }
      public Builder addAllTagIds(
          Iterable<java.lang.String> values) {
        copyOnWrite();
        instance.addAllTagIds(values);
        return this;
      }
      public Builder clearTagIds() {
        copyOnWrite();
        instance.clearTagIds();
        return this;
      }
      /**
       * Validates UTF-8 before appending; invalid bytes throw and add nothing.
       */
      public Builder addTagIdsBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.addTagIdsBytes(value);
        return this;
      }

      /**
       * Unmodifiable wrapper over the zone events.
       */
      public java.util.List<ZoneEvent> getZoneEventsList() {
        return java.util.Collections.unmodifiableList(
            instance.getZoneEventsList());
      }
      public int getZoneEventsCount() {
        return instance.getZoneEventsCount();
      }
      public ZoneEvent getZoneEvents(int index) {
        return instance.getZoneEvents(index);
      }
      /**
       * Replaces one event by position.
       */
      public Builder setZoneEvents(
          int index, ZoneEvent value) {
        copyOnWrite();
        instance.setZoneEvents(index, value);
        return this;
      }
      public Builder setZoneEvents(
          int index, ZoneEvent.Builder builderForValue) {
        copyOnWrite();
        instance.setZoneEvents(index, builderForValue);
        return this;
      }
      /**
       * Appends one zone event.
       */
      public Builder addZoneEvents(ZoneEvent value) {
        copyOnWrite();
        instance.addZoneEvents(value);
        return this;
      }
      public Builder addZoneEvents(
          int index, ZoneEvent value) {
        copyOnWrite();
        instance.addZoneEvents(index, value);
        return this;
      }
      public Builder addZoneEvents(
          ZoneEvent.Builder builderForValue) {
        copyOnWrite();
        instance.addZoneEvents(builderForValue);
        return this;
      }
      public Builder addZoneEvents(
          int index, ZoneEvent.Builder builderForValue) {
        copyOnWrite();
        instance.addZoneEvents(index, builderForValue);
        return this;
      }
      /**
       * Appends all zone events in iteration order.
       */
      public Builder addAllZoneEvents(
          Iterable<? extends ZoneEvent> values) {
        copyOnWrite();
        instance.addAllZoneEvents(values);
        return this;
      }
      /**
       * Empties the zone events in the private copy.
       */
      public Builder clearZoneEvents() {
        copyOnWrite();
        instance.clearZoneEvents();
        return this;
      }
      public Builder removeZoneEvents(int index) {
        copyOnWrite();
        instance.removeZoneEvents(index);
        return this;
      }

      /**
       * Unmodifiable wrapper over the map events.
       */
      public java.util.List<MapEvent> getMapEventsList() {
        return java.util.Collections.unmodifiableList(
            instance.getMapEventsList());
      }
      public int getMapEventsCount() {
        return instance.getMapEventsCount();
      }
      public MapEvent getMapEvents(int index) {
        return instance.getMapEvents(index);
      }
      /**
       * Replaces one map event by position.
       */
      public Builder setMapEvents(
          int index, MapEvent value) {
        copyOnWrite();
        instance.setMapEvents(index, value);
        return this;
      }
      public Builder setMapEvents(
          int index, MapEvent.Builder builderForValue) {
        copyOnWrite();
        instance.setMapEvents(index, builderForValue);
        return this;
      }
      /**
       * Appends one map event.
       */
      public Builder addMapEvents(MapEvent value) {
        copyOnWrite();
        instance.addMapEvents(value);
        return this;
      }
      public Builder addMapEvents(
          int index, MapEvent value) {
        copyOnWrite();
        instance.addMapEvents(index, value);
        return this;
      }
      public Builder addMapEvents(
          MapEvent.Builder builderForValue) {
        copyOnWrite();
        instance.addMapEvents(builderForValue);
        return this;
      }
      public Builder addMapEvents(
          int index, MapEvent.Builder builderForValue) {
        copyOnWrite();
        instance.addMapEvents(index, builderForValue);
        return this;
      }
      /**
       * Appends all map events in iteration order.
       */
      public Builder addAllMapEvents(
          Iterable<? extends MapEvent> values) {
        copyOnWrite();
        instance.addAllMapEvents(values);
        return this;
      }
      /**
       * Empties the map events in the private copy.
       */
      public Builder clearMapEvents() {
        copyOnWrite();
        instance.clearMapEvents();
        return this;
      }
      public Builder removeMapEvents(int index) {
        copyOnWrite();
        instance.removeMapEvents(index);
        return this;
      }
    }
    /**
     * Same dispatch as in the list type above, extended to 22 fields; the cases below differ only
     * in which fields they freeze, visit and parse.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AssetUpdate();
        }
        // Returns non-null without checking fields, so every instance is treated as initialized.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Freezes the four lists; the scalar fields need no freezing because they change only
        // through the private setters, which the builder calls only on its own copy.
        case MAKE_IMMUTABLE: {
          tags_.makeImmutable();
          tagIds_.makeImmutable();
          zoneEvents_.makeImmutable();
          mapEvents_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Each scalar passes a presence flag that is true when the value is not its default; under
        // merging a non-default value from the other message replaces this one and a default value
        // leaves this one, so a merge cannot reset a field to empty or zero.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          AssetUpdate other = (AssetUpdate) arg1;
          mac_ = visitor.visitString(!mac_.isEmpty(), mac_,
              !other.mac_.isEmpty(), other.mac_);
          id_ = visitor.visitString(!id_.isEmpty(), id_,
              !other.id_.isEmpty(), other.id_);
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          locationId_ = visitor.visitString(!locationId_.isEmpty(), locationId_,
              !other.locationId_.isEmpty(), other.locationId_);
          mapId_ = visitor.visitString(!mapId_.isEmpty(), mapId_,
              !other.mapId_.isEmpty(), other.mapId_);
          x_ = visitor.visitDouble(x_ != 0D, x_,
              other.x_ != 0D, other.x_);
          y_ = visitor.visitDouble(y_ != 0D, y_,
              other.y_ != 0D, other.y_);
          // Under merging, UPDATE (1) from the other message overrides, but DELETE (0) does not,
          // because 0 counts as absent.
          eventType_ = visitor.visitInt(eventType_ != 0, eventType_,
              other.eventType_ != 0, other.eventType_);
          timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_,
              other.timestamp_ != 0L, other.timestamp_);
          created_ = visitor.visitString(!created_.isEmpty(), created_,
              !other.created_.isEmpty(), other.created_);
          modified_ = visitor.visitString(!modified_.isEmpty(), modified_,
              !other.modified_.isEmpty(), other.modified_);
          externalId_ = visitor.visitString(!externalId_.isEmpty(), externalId_,
              !other.externalId_.isEmpty(), other.externalId_);
          imageUrl_ = visitor.visitString(!imageUrl_.isEmpty(), imageUrl_,
              !other.imageUrl_.isEmpty(), other.imageUrl_);
          batteryLevel_ = visitor.visitDouble(batteryLevel_ != 0D, batteryLevel_,
              other.batteryLevel_ != 0D, other.batteryLevel_);
          controlX_ = visitor.visitDouble(controlX_ != 0D, controlX_,
              other.controlX_ != 0D, other.controlX_);
          controlY_ = visitor.visitDouble(controlY_ != 0D, controlY_,
              other.controlY_ != 0D, other.controlY_);
          // The boolean itself serves as the presence flag, so only true from the other message
          // can change this field.
          isControlTag_ = visitor.visitBoolean(isControlTag_,
              isControlTag_, other.isControlTag_, other.isControlTag_);
          currentZoneId_ = visitor.visitLong(currentZoneId_ != 0L, currentZoneId_,
              other.currentZoneId_ != 0L, other.currentZoneId_);
          // Under merging, the four lists are appended to rather than replaced.
          tags_= visitor.visitList(tags_, other.tags_);
          tagIds_= visitor.visitList(tagIds_, other.tagIds_);
          zoneEvents_= visitor.visitList(zoneEvents_, other.zoneEvents_);
          mapEvents_= visitor.visitList(mapEvents_, other.mapEvents_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Loops over tags until the stream ends; for single fields a later occurrence overwrites
        // an earlier one, while repeated fields append.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              // A tag packs field number times 8 plus the wire type.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // A known field sent with an unexpected wire type does not match any case and is
                // skipped; for example field 6 as a varint arrives as tag 48, not 49.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1 as a length-delimited string; invalid UTF-8 makes the read
                // throw.
                case 10: {
                  java.lang.String s = input.readStringRequireUtf8();

                  mac_ = s;
                  break;
                }
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  id_ = s;
                  break;
                }
                case 26: {
                  java.lang.String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
                case 34: {
                  java.lang.String s = input.readStringRequireUtf8();

                  locationId_ = s;
                  break;
                }
                case 42: {
                  java.lang.String s = input.readStringRequireUtf8();

                  mapId_ = s;
                  break;
                }
                // Tag 49 is field 6 with wire type 1, a fixed 8-byte double.
                case 49: {

                  x_ = input.readDouble();
                  break;
                }
                case 57: {

                  y_ = input.readDouble();
                  break;
                }
                // Stores the raw number without checking it against EventType, so numbers outside
                // the listed constants are kept.
                case 64: {
                  int rawValue = input.readEnum();

                  eventType_ = rawValue;
                  break;
                }
                // Tag 72 is field 9 as a varint.
                case 72: {

                  timestamp_ = input.readInt64();
                  break;
                }
                case 82: {
                  java.lang.String s = input.readStringRequireUtf8();

                  created_ = s;
                  break;
                }
                case 90: {
                  java.lang.String s = input.readStringRequireUtf8();

                  modified_ = s;
                  break;
                }
                case 98: {
                  java.lang.String s = input.readStringRequireUtf8();

                  externalId_ = s;
                  break;
                }
                case 106: {
                  java.lang.String s = input.readStringRequireUtf8();

                  imageUrl_ = s;
                  break;
                }
                // Tag 113 is field 14 as a fixed 8-byte double.
                case 113: {

                  batteryLevel_ = input.readDouble();
                  break;
                }
                case 121: {

                  controlX_ = input.readDouble();
                  break;
                }
                // Tag 129 is field 16 as a double; its tag spans two bytes on the wire.
                case 129: {

                  controlY_ = input.readDouble();
                  break;
                }
                // Tag 136 is field 17 as a varint boolean.
                case 136: {

                  isControlTag_ = input.readBool();
                  break;
                }
                // Tag 144 is field 18 as a varint.
                case 144: {

                  currentZoneId_ = input.readInt64();
                  break;
                }
                // Tag 154 is field 19; each record is parsed into a Tag through Tag.parser and
                // appended, with the list copied first if it is frozen.
                case 154: {
                  if (!tags_.isModifiable()) {
                    tags_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(tags_);
                  }
                  tags_.add(
                      input.readMessage(Tag.parser(), extensionRegistry));
                  break;
                }
                // The string is decoded before the list is copied, so invalid UTF-8 throws with
                // the list unchanged.
                case 162: {
                  java.lang.String s = input.readStringRequireUtf8();

                  if (!tagIds_.isModifiable()) {
                    tagIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(tagIds_);
                  }
                  tagIds_.add(s);
                  break;
                }
                // Tag 170 is field 21; each record becomes one appended ZoneEvent.
                case 170: {
                  if (!zoneEvents_.isModifiable()) {
                    zoneEvents_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(zoneEvents_);
                  }
                  zoneEvents_.add(
                      input.readMessage(ZoneEvent.parser(), extensionRegistry));
                  break;
                }
                // Tag 178 is field 22; each record becomes one appended MapEvent.
                case 178: {
                  if (!mapEvents_.isModifiable()) {
                    mapEvents_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(mapEvents_);
                  }
                  mapEvents_.add(
                      input.readMessage(MapEvent.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked, with the partly filled message attached, because dynamicMethod
            // declares no checked exceptions.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM after its loop ends.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        // Lazily creates one parser under the class lock.
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (AssetUpdate.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    /**
     * Frozen template with every field at its default.
     */
    private static final AssetUpdate DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new AssetUpdate();
      // Freezing here makes the four empty lists of the shared template unchangeable.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static AssetUpdate getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Volatile so the double-checked creation above publishes a fully built parser.
     */
    private static volatile com.google.protobuf.Parser<AssetUpdate> PARSER;

    public static com.google.protobuf.Parser<AssetUpdate> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by both the message and its builder.
   */
  public interface AssetUpdateOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getMac();
    com.google.protobuf.ByteString
        getMacBytes();

    java.lang.String getId();
    com.google.protobuf.ByteString
        getIdBytes();

    java.lang.String getName();
    com.google.protobuf.ByteString
        getNameBytes();

    java.lang.String getLocationId();
    com.google.protobuf.ByteString
        getLocationIdBytes();

    java.lang.String getMapId();
    com.google.protobuf.ByteString
        getMapIdBytes();

    double getX();

    double getY();

    int getEventTypeValue();
    AssetUpdate.EventType getEventType();

    long getTimestamp();

    java.lang.String getCreated();
    com.google.protobuf.ByteString
        getCreatedBytes();

    java.lang.String getModified();
    com.google.protobuf.ByteString
        getModifiedBytes();

    java.lang.String getExternalId();
    com.google.protobuf.ByteString
        getExternalIdBytes();

    java.lang.String getImageUrl();
    com.google.protobuf.ByteString
        getImageUrlBytes();

    double getBatteryLevel();

    double getControlX();

    double getControlY();

    boolean getIsControlTag();

    long getCurrentZoneId();

    java.util.List<Tag> 
        getTagsList();
    Tag getTags(int index);
    int getTagsCount();

    java.util.List<java.lang.String>
        getTagIdsList();
    int getTagIdsCount();
    java.lang.String getTagIds(int index);
    com.google.protobuf.ByteString
        getTagIdsBytes(int index);

    java.util.List<ZoneEvent> 
        getZoneEventsList();
    ZoneEvent getZoneEvents(int index);
    int getZoneEventsCount();

    java.util.List<MapEvent> 
        getMapEventsList();
    MapEvent getMapEvents(int index);
    int getMapEventsCount();
  }
  /**
   * Two-string record; either string is written only when non-empty.
   */
  public static final class Tag extends
      com.google.protobuf.GeneratedMessageLite<
          Tag, Tag.Builder> implements
      TagOrBuilder {
    /**
     * Both strings start empty, so an unset record encodes to zero bytes.
     */
    private Tag() {
      id_ = "";
      name_ = "";
    }
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Field 1, tag 10 on the wire; kept non-null by the constructor and setters.
     */
    private java.lang.String id_;
    public java.lang.String getId() {
      return id_;
    }
    public com.google.protobuf.ByteString
        getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    /**
     * Rejects null; an empty value is stored and then omitted on the wire.
     */
    private void setId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      id_ = value;
    }
    private void clearId() {
      
      id_ = getDefaultInstance().getId();
    }
    /**
     * Checks UTF-8 before decoding; invalid bytes leave the old value.
     */
    private void setIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      id_ = value.toStringUtf8();
    }

    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Field 2, tag 18 on the wire.
     */
    private java.lang.String name_;
    public java.lang.String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString
        getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * Rejects null before touching the field.
     */
    private void setName(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    /**
     * Writes id then name, each only when non-empty.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (!id_.isEmpty()) {
        output.writeString(1, getId());
      }
      if (!name_.isEmpty()) {
        output.writeString(2, getName());
      }
    }

    /**
     * For id "t1" and an empty name the size is 1 tag byte plus 1 length byte plus 2 data bytes,
     * so 4.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!id_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getId());
      }
      if (!name_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getName());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses through the library with DEFAULT_INSTANCE as template.
     */
    public static Tag parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Tag parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Tag parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static Tag parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Tag parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Tag parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a length prefix first; returns null at a clean end of stream.
     */
    public static Tag parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Tag parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Tag parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static Tag parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(Tag prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Copies before each write, then delegates to the private setters.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Tag, Builder> implements
        TagOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public java.lang.String getId() {
        return instance.getId();
      }
      public com.google.protobuf.ByteString
          getIdBytes() {
        return instance.getIdBytes();
      }
      /**
       * Copy first, then the null-checked setter.
       */
      public Builder setId(
          java.lang.String value) {
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      public Builder clearId() {
        copyOnWrite();
        instance.clearId();
        return this;
      }
      public Builder setIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIdBytes(value);
        return this;
      }

      public java.lang.String getName() {
        return instance.getName();
      }
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * Copy first, then the null-checked setter.
       */
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }
    }
    /**
     * Same dispatch as above, reduced to the two string fields.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Tag();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // No lists to freeze, so nothing is done.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Under merging, a non-empty string from the other message replaces this one; an empty one
        // leaves this value.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Tag other = (Tag) arg1;
          id_ = visitor.visitString(!id_.isEmpty(), id_,
              !other.id_.isEmpty(), other.id_);
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          return this;
        }
        // Reads field 1 from tag 10 and field 2 from tag 18; other tags are skipped.
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 10: {
                  java.lang.String s = input.readStringRequireUtf8();

                  id_ = s;
                  break;
                }
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked with the partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Outer check skips the lock once set; inner check prevents a second parser.
          if (PARSER == null) {    synchronized (Tag.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final Tag DEFAULT_INSTANCE;
    static {
      // Frozen template with both strings empty.
      DEFAULT_INSTANCE = new Tag();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Tag getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Tag> PARSER;

    public static com.google.protobuf.Parser<Tag> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by the message and its builder.
   */
  public interface TagOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getId();
    com.google.protobuf.ByteString
        getIdBytes();

    java.lang.String getName();
    com.google.protobuf.ByteString
        getNameBytes();
  }
  /**
   * Record of an action number and a 64-bit id; an EXIT action with id 0 encodes to nothing.
   */
  public static final class ZoneEvent extends
      com.google.protobuf.GeneratedMessageLite<
          ZoneEvent, ZoneEvent.Builder> implements
      ZoneEventOrBuilder {
    /**
     * No strings to set; the int and long start at 0, so the action starts as EXIT.
     */
    private ZoneEvent() {
    }
    /**
     * EXIT is 0 and is therefore the default and not written; ENTER is 1.
     */
    public enum Action
        implements com.google.protobuf.Internal.EnumLite {
      EXIT(0),
      ENTER(1),
      /**
       * Substituted by getAction for any stored number other than 0 or 1.
       */
      UNRECOGNIZED(-1),
      ;

      public static final int EXIT_VALUE = 0;
      public static final int ENTER_VALUE = 1;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static Action valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for unknown numbers; getAction maps that null to UNRECOGNIZED.
       */
      public static Action forNumber(int value) {
        switch (value) {
          case 0: return EXIT;
          case 1: return ENTER;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Action>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Action> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Action>() {
              public Action findValueByNumber(int number) {
                return Action.forNumber(number);
              }
            };


      private final int value;

      private Action(int value) {
        this.value = value;
      }
    }

    public static final int ACTION_FIELD_NUMBER = 1;
    /**
     * Raw number, so values outside the listed constants read from the wire are kept.
     */
    private int action_;
    public int getActionValue() {
      return action_;
    }
    /**
     * Unknown stored numbers come back as UNRECOGNIZED.
     */
    public Action getAction() {
      Action result = Action.forNumber(action_);
      return result == null ? Action.UNRECOGNIZED : result;
    }
    /**
     * Accepts any int without checking.
     */
    private void setActionValue(int value) {
      action_ = value;
    }
    /**
     * Rejects null and stores 0 or 1 for the listed constants.
     */
    private void setAction(Action value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      action_ = value.getNumber();
    }
    private void clearAction() {
      
      action_ = 0;
    }

    public static final int ZONE_ID_FIELD_NUMBER = 2;
    /**
     * Written as an unsigned varint, while the 64-bit id in AssetUpdate is written signed; both
     * use the same varint bytes for the same 64 bits, so a negative value takes 10 bytes either
     * way.
     */
    private long zoneId_;
    public long getZoneId() {
      return zoneId_;
    }
    private void setZoneId(long value) {
      
      zoneId_ = value;
    }
    private void clearZoneId() {
      
      zoneId_ = 0L;
    }

    /**
     * Writes the action only when it is not EXIT and the id only when non-zero.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (action_ != Action.EXIT.getNumber()) {
        output.writeEnum(1, action_);
      }
      if (zoneId_ != 0L) {
        output.writeUInt64(2, zoneId_);
      }
    }

    /**
     * For ENTER with id 300: 1 tag byte plus 1 value byte for the action, and 1 tag byte plus 2
     * varint bytes for 300, so 5 in all.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (action_ != Action.EXIT.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, action_);
      }
      if (zoneId_ != 0L) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2, zoneId_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses through the library with DEFAULT_INSTANCE as template.
     */
    public static ZoneEvent parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ZoneEvent parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ZoneEvent parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ZoneEvent parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ZoneEvent parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ZoneEvent parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Length-prefixed read; null at a clean end of stream.
     */
    public static ZoneEvent parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ZoneEvent parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ZoneEvent parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ZoneEvent parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ZoneEvent prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Copies before each write, then delegates.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          ZoneEvent, Builder> implements
        ZoneEventOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public int getActionValue() {
        return instance.getActionValue();
      }
      /**
       * Any int is stored; unlisted numbers read back as UNRECOGNIZED.
       */
      public Builder setActionValue(int value) {
        copyOnWrite();
        instance.setActionValue(value);
        return this;
      }
      public Action getAction() {
        return instance.getAction();
      }
      /**
       * Null throws in the private setter after the copy.
       */
      public Builder setAction(Action value) {
        copyOnWrite();
        instance.setAction(value);
        return this;
      }
      public Builder clearAction() {
        copyOnWrite();
        instance.clearAction();
        return this;
      }

      public long getZoneId() {
        return instance.getZoneId();
      }
      /**
       * Any long is stored; 0 is omitted on the wire.
       */
      public Builder setZoneId(long value) {
        copyOnWrite();
        instance.setZoneId(value);
        return this;
      }
      public Builder clearZoneId() {
        copyOnWrite();
        instance.clearZoneId();
        return this;
      }
    }
    /**
     * Same dispatch as above for the action and id fields.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ZoneEvent();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // No lists to freeze.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Under merging, ENTER or a non-zero id from the other message replaces this one; EXIT and
        // 0 leave this value.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ZoneEvent other = (ZoneEvent) arg1;
          action_ = visitor.visitInt(action_ != 0, action_,
              other.action_ != 0, other.action_);
          zoneId_ = visitor.visitLong(zoneId_ != 0L, zoneId_,
              other.zoneId_ != 0L, other.zoneId_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint; the number is stored unchecked.
                case 8: {
                  int rawValue = input.readEnum();

                  action_ = rawValue;
                  break;
                }
                // Tag 16 is field 2 as a varint; readUInt64 returns the raw 64 bits in a long.
                case 16: {

                  zoneId_ = input.readUInt64();
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked with the partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy parser creation under the class lock.
          if (PARSER == null) {    synchronized (ZoneEvent.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final ZoneEvent DEFAULT_INSTANCE;
    static {
      // Frozen template: EXIT and id 0.
      DEFAULT_INSTANCE = new ZoneEvent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ZoneEvent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ZoneEvent> PARSER;

    public static com.google.protobuf.Parser<ZoneEvent> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by message and builder.
   */
  public interface ZoneEventOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    int getActionValue();
    ZoneEvent.Action getAction();

    long getZoneId();
  }
  /**
   * Record of an action number and a string; EXIT with an empty string encodes to nothing.
   */
  public static final class MapEvent extends
      com.google.protobuf.GeneratedMessageLite<
          MapEvent, MapEvent.Builder> implements
      MapEventOrBuilder {
    private MapEvent() {
      // The string starts empty; the action starts at 0, which is EXIT.
      mapId_ = "";
    }
    /**
     * A separate type from ZoneEvent.Action with the same numbers; the two are not interchangeable
     * in Java even though they encode the same way.
     */
    public enum Action
        implements com.google.protobuf.Internal.EnumLite {
      EXIT(0),
      ENTER(1),
      UNRECOGNIZED(-1),
      ;

      public static final int EXIT_VALUE = 0;
      public static final int ENTER_VALUE = 1;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static Action valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for anything but 0 and 1.
       */
      public static Action forNumber(int value) {
        switch (value) {
          case 0: return EXIT;
          case 1: return ENTER;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Action>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Action> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Action>() {
              public Action findValueByNumber(int number) {
                return Action.forNumber(number);
              }
            };


      private final int value;

      private Action(int value) {
        this.value = value;
      }
    }

    public static final int ACTION_FIELD_NUMBER = 1;
    /**
     * Raw action number; unlisted values from the wire are kept.
     */
    private int action_;
    public int getActionValue() {
      return action_;
    }
    /**
     * Unknown stored numbers come back as UNRECOGNIZED.
     */
    public Action getAction() {
      Action result = Action.forNumber(action_);
      return result == null ? Action.UNRECOGNIZED : result;
    }
    private void setActionValue(int value) {
      action_ = value;
    }
    /**
     * Rejects null and stores the constant's number.
     */
    private void setAction(Action value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      action_ = value.getNumber();
    }
    private void clearAction() {
      
      action_ = 0;
    }

    public static final int MAP_ID_FIELD_NUMBER = 2;
    /**
     * Field 2, tag 18; kept non-null.
     */
    private java.lang.String mapId_;
    public java.lang.String getMapId() {
      return mapId_;
    }
    public com.google.protobuf.ByteString
        getMapIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(mapId_);
    }
    /**
     * Rejects null; empty strings are stored but not written.
     */
    private void setMapId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      mapId_ = value;
    }
    private void clearMapId() {
      
      mapId_ = getDefaultInstance().getMapId();
    }
    /**
     * UTF-8 is checked before decoding.
     */
    private void setMapIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      mapId_ = value.toStringUtf8();
    }

    /**
     * Writes the action unless it is EXIT, then the string unless it is empty.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (action_ != Action.EXIT.getNumber()) {
        output.writeEnum(1, action_);
      }
      if (!mapId_.isEmpty()) {
        output.writeString(2, getMapId());
      }
    }

    /**
     * For ENTER and "m1": 2 bytes for the action plus 1 tag, 1 length and 2 data bytes for the
     * string, so 6.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (action_ != Action.EXIT.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, action_);
      }
      if (!mapId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getMapId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses through the library with DEFAULT_INSTANCE as template.
     */
    public static MapEvent parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MapEvent parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MapEvent parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MapEvent parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MapEvent parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MapEvent parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Length-prefixed read; null at a clean end of stream.
     */
    public static MapEvent parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MapEvent parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MapEvent parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MapEvent parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MapEvent prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Copies before each write, then delegates.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          MapEvent, Builder> implements
        MapEventOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public int getActionValue() {
        return instance.getActionValue();
      }
      /**
       * Any int is stored; unlisted values read back as UNRECOGNIZED.
       */
      public Builder setActionValue(int value) {
        copyOnWrite();
        instance.setActionValue(value);
        return this;
      }
      public Action getAction() {
        return instance.getAction();
      }
      public Builder setAction(Action value) {
        copyOnWrite();
        instance.setAction(value);
        return this;
      }
      public Builder clearAction() {
        copyOnWrite();
        instance.clearAction();
        return this;
      }

      public java.lang.String getMapId() {
        return instance.getMapId();
      }
      public com.google.protobuf.ByteString
          getMapIdBytes() {
        return instance.getMapIdBytes();
      }
      /**
       * Null throws after the copy; empty strings are kept but not written.
       */
      public Builder setMapId(
          java.lang.String value) {
        copyOnWrite();
        instance.setMapId(value);
        return this;
      }
      public Builder clearMapId() {
        copyOnWrite();
        instance.clearMapId();
        return this;
      }
      public Builder setMapIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setMapIdBytes(value);
        return this;
      }
    }
    /**
     * Same dispatch as above for the action and string fields.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MapEvent();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Under merging, a non-default action or non-empty string from the other message replaces
        // this one.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          MapEvent other = (MapEvent) arg1;
          action_ = visitor.visitInt(action_ != 0, action_,
              other.action_ != 0, other.action_);
          mapId_ = visitor.visitString(!mapId_.isEmpty(), mapId_,
              !other.mapId_.isEmpty(), other.mapId_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint; stored unchecked.
                case 8: {
                  int rawValue = input.readEnum();

                  action_ = rawValue;
                  break;
                }
                // Tag 18 is field 2 as a UTF-8 string.
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  mapId_ = s;
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked with the partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy parser creation.
          if (PARSER == null) {    synchronized (MapEvent.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final MapEvent DEFAULT_INSTANCE;
    static {
      // Frozen template with EXIT and an empty string.
      DEFAULT_INSTANCE = new MapEvent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static MapEvent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MapEvent> PARSER;

    public static com.google.protobuf.Parser<MapEvent> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by message and builder.
   */
  public interface MapEventOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    int getActionValue();
    MapEvent.Action getAction();

    java.lang.String getMapId();
    com.google.protobuf.ByteString
        getMapIdBytes();
  }

  /**
   * Two-string request record; each string is written only when non-empty.
   */
  public static final class AllAssetRequest extends
      com.google.protobuf.GeneratedMessageLite<
          AllAssetRequest, AllAssetRequest.Builder> implements
      AllAssetRequestOrBuilder {
    private AllAssetRequest() {
      // Both strings start empty, so an unset request encodes to zero bytes.
      locationId_ = "";
      floorId_ = "";
    }
    public static final int LOCATION_ID_FIELD_NUMBER = 1;
    /**
     * Field 1, tag 10; kept non-null.
     */
    private java.lang.String locationId_;
    public java.lang.String getLocationId() {
      return locationId_;
    }
    public com.google.protobuf.ByteString
        getLocationIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(locationId_);
    }
    /**
     * Rejects null before storing.
     */
    private void setLocationId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      locationId_ = value;
    }
    private void clearLocationId() {
      
      locationId_ = getDefaultInstance().getLocationId();
    }
    /**
     * UTF-8 is checked before decoding.
     */
    private void setLocationIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      locationId_ = value.toStringUtf8();
    }

    public static final int FLOOR_ID_FIELD_NUMBER = 2;
    /**
     * Field 2, tag 18; kept non-null.
     */
    private java.lang.String floorId_;
    public java.lang.String getFloorId() {
      return floorId_;
    }
    public com.google.protobuf.ByteString
        getFloorIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(floorId_);
    }
    /**
     * Rejects null before storing.
     */
    private void setFloorId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      floorId_ = value;
    }
    private void clearFloorId() {
      
      floorId_ = getDefaultInstance().getFloorId();
    }
    /**
     * UTF-8 is checked before decoding.
     */
    private void setFloorIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      floorId_ = value.toStringUtf8();
    }

    /**
     * Writes field 1 then field 2, each only when non-empty.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (!locationId_.isEmpty()) {
        output.writeString(1, getLocationId());
      }
      if (!floorId_.isEmpty()) {
        output.writeString(2, getFloorId());
      }
    }

    /**
     * For "L1" and "F1" the size is 4 plus 4, so 8 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!locationId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getLocationId());
      }
      if (!floorId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getFloorId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses through the library with DEFAULT_INSTANCE as template.
     */
    public static AllAssetRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AllAssetRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AllAssetRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AllAssetRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AllAssetRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AllAssetRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Length-prefixed read; null at a clean end of stream.
     */
    public static AllAssetRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AllAssetRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AllAssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AllAssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(AllAssetRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Copies before each write, then delegates.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          AllAssetRequest, Builder> implements
        AllAssetRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public java.lang.String getLocationId() {
        return instance.getLocationId();
      }
      public com.google.protobuf.ByteString
          getLocationIdBytes() {
        return instance.getLocationIdBytes();
      }
      /**
       * Null throws after the copy.
       */
      public Builder setLocationId(
          java.lang.String value) {
        copyOnWrite();
        instance.setLocationId(value);
        return this;
      }
      public Builder clearLocationId() {
        copyOnWrite();
        instance.clearLocationId();
        return this;
      }
      public Builder setLocationIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setLocationIdBytes(value);
        return this;
      }

      public java.lang.String getFloorId() {
        return instance.getFloorId();
      }
      public com.google.protobuf.ByteString
          getFloorIdBytes() {
        return instance.getFloorIdBytes();
      }
      /**
       * Null throws after the copy.
       */
      public Builder setFloorId(
          java.lang.String value) {
        copyOnWrite();
        instance.setFloorId(value);
        return this;
      }
      public Builder clearFloorId() {
        copyOnWrite();
        instance.clearFloorId();
        return this;
      }
      public Builder setFloorIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setFloorIdBytes(value);
        return this;
      }
    }
    /**
     * Same dispatch as above for the two string fields.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AllAssetRequest();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // No lists to freeze.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Under merging, a non-empty string from the other message replaces this one's.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          AllAssetRequest other = (AllAssetRequest) arg1;
          locationId_ = visitor.visitString(!locationId_.isEmpty(), locationId_,
              !other.locationId_.isEmpty(), other.locationId_);
          floorId_ = visitor.visitString(!floorId_.isEmpty(), floorId_,
              !other.floorId_.isEmpty(), other.floorId_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1 as a UTF-8 string.
                case 10: {
                  java.lang.String s = input.readStringRequireUtf8();

                  locationId_ = s;
                  break;
                }
                // Tag 18 is field 2 as a UTF-8 string.
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  floorId_ = s;
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked with the partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy parser creation.
          if (PARSER == null) {    synchronized (AllAssetRequest.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AllAssetRequest DEFAULT_INSTANCE;
    static {
      // Frozen template with both strings empty.
      DEFAULT_INSTANCE = new AllAssetRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static AllAssetRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AllAssetRequest> PARSER;

    public static com.google.protobuf.Parser<AllAssetRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by message and builder.
   */
  public interface AllAssetRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getLocationId();
    com.google.protobuf.ByteString
        getLocationIdBytes();

    java.lang.String getFloorId();
    com.google.protobuf.ByteString
        getFloorIdBytes();
  }
  /**
   * Message with one repeated field, number 1, of AssetRequest records, laid out like the update
   * list above.
   */
  public static final class AssetRequestList extends
      com.google.protobuf.GeneratedMessageLite<
          AssetRequestList, AssetRequestList.Builder> implements
      AssetRequestListOrBuilder {
    private AssetRequestList() {
      // Starts with the shared immutable empty list; the first write makes a private copy.
      assetRequests_ = emptyProtobufList();
    }
    public static final int ASSET_REQUESTS_FIELD_NUMBER = 1;
    /**
     * Shared empty, privately mutable, or frozen after MAKE_IMMUTABLE.
     */
    private com.google.protobuf.Internal.ProtobufList<AssetRequest> assetRequests_;
    /**
     * Returns the internal list itself; on a built message it is frozen, so changes through it
     * fail.
     */
    public java.util.List<AssetRequest> getAssetRequestsList() {
      return assetRequests_;
    }
    public java.util.List<? extends AssetRequestOrBuilder> 
        getAssetRequestsOrBuilderList() {
      return assetRequests_;
    }
    public int getAssetRequestsCount() {
      return assetRequests_.size();
    }
    public AssetRequest getAssetRequests(int index) {
      return assetRequests_.get(index);
    }
    public AssetRequestOrBuilder getAssetRequestsOrBuilder(
        int index) {
      return assetRequests_.get(index);
    }
    /**
     * Copies a shared or frozen list before any write so built messages keep their entries.
     */
    private void ensureAssetRequestsIsMutable() {
      if (!assetRequests_.isModifiable()) {
        assetRequests_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(assetRequests_);
       }
    }
    /**
     * Null is rejected before the list is touched.
     */
    private void setAssetRequests(
        int index, AssetRequest value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureAssetRequestsIsMutable();
      assetRequests_.set(index, value);
    }
    private void setAssetRequests(
        int index, AssetRequest.Builder builderForValue) {
      ensureAssetRequestsIsMutable();
      assetRequests_.set(index, builderForValue.build());
    }
    /**
     * Appends; null is rejected.
     */
    private void addAssetRequests(AssetRequest value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureAssetRequestsIsMutable();
      assetRequests_.add(value);
    }
    /**
     * An index equal to the count appends; larger throws.
     */
    private void addAssetRequests(
        int index, AssetRequest value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureAssetRequestsIsMutable();
      assetRequests_.add(index, value);
    }
    private void addAssetRequests(
        AssetRequest.Builder builderForValue) {
      ensureAssetRequestsIsMutable();
      assetRequests_.add(builderForValue.build());
    }
    private void addAssetRequests(
        int index, AssetRequest.Builder builderForValue) {
      ensureAssetRequestsIsMutable();
      assetRequests_.add(index, builderForValue.build());
    }
    /**
     * Appends all values in iteration order.
     */
    private void addAllAssetRequests(
        Iterable<? extends AssetRequest> values) {
      ensureAssetRequestsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, assetRequests_);
    }
    /**
     * Swaps in the shared empty list instead of clearing in place.
     */
    private void clearAssetRequests() {
      assetRequests_ = emptyProtobufList();
    }
    /**
     * Removes by position, shifting later entries.
     */
    private void removeAssetRequests(int index) {
      ensureAssetRequestsIsMutable();
      assetRequests_.remove(index);
    }

    /**
     * One length-delimited field 1 record per request; an empty list writes nothing.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      for (int i = 0; i < assetRequests_.size(); i++) {
        output.writeMessage(1, assetRequests_.get(i));
      }
    }

    /**
     * Sums tag, length prefix and nested size per request and caches the total; a request of 10
     * bytes adds 12.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < assetRequests_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, assetRequests_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses through the library with DEFAULT_INSTANCE as template.
     */
    public static AssetRequestList parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetRequestList parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetRequestList parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetRequestList parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetRequestList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetRequestList parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Length-prefixed read; null at a clean end of stream.
     */
    public static AssetRequestList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AssetRequestList parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AssetRequestList parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetRequestList parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(AssetRequestList prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Copies before each write, then delegates.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          AssetRequestList, Builder> implements
        AssetRequestListOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * Unmodifiable wrapper so edits go through the copying methods.
       */
      public java.util.List<AssetRequest> getAssetRequestsList() {
        return java.util.Collections.unmodifiableList(
            instance.getAssetRequestsList());
      }
      public int getAssetRequestsCount() {
        return instance.getAssetRequestsCount();
      }
      public AssetRequest getAssetRequests(int index) {
        return instance.getAssetRequests(index);
      }
      /**
       * Index must be within range; null throws after the copy.
       */
      public Builder setAssetRequests(
          int index, AssetRequest value) {
        copyOnWrite();
        instance.setAssetRequests(index, value);
        return this;
      }
      public Builder setAssetRequests(
          int index, AssetRequest.Builder builderForValue) {
        copyOnWrite();
        instance.setAssetRequests(index, builderForValue);
        return this;
      }
      /**
       * Appends one request.
       */
      public Builder addAssetRequests(AssetRequest value) {
        copyOnWrite();
        instance.addAssetRequests(value);
        return this;
      }
      public Builder addAssetRequests(
          int index, AssetRequest value) {
        copyOnWrite();
        instance.addAssetRequests(index, value);
        return this;
      }
      public Builder addAssetRequests(
          AssetRequest.Builder builderForValue) {
        copyOnWrite();
        instance.addAssetRequests(builderForValue);
        return this;
      }
      public Builder addAssetRequests(
          int index, AssetRequest.Builder builderForValue) {
        copyOnWrite();
        instance.addAssetRequests(index, builderForValue);
        return this;
      }
      /**
       * Appends all requests in iteration order.
       */
      public Builder addAllAssetRequests(
          Iterable<? extends AssetRequest> values) {
        copyOnWrite();
        instance.addAllAssetRequests(values);
        return this;
      }
      /**
       * Empties the list in the private copy only.
       */
      public Builder clearAssetRequests() {
        copyOnWrite();
        instance.clearAssetRequests();
        return this;
      }
      public Builder removeAssetRequests(int index) {
        copyOnWrite();
        instance.removeAssetRequests(index);
        return this;
      }
    }
    /**
     * Same dispatch as the update list for the request list.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AssetRequestList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Freezes the list so later changes through it fail.
        case MAKE_IMMUTABLE: {
          assetRequests_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Under merging, the other message's requests are appended.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          AssetRequestList other = (AssetRequestList) arg1;
          assetRequests_= visitor.visitList(assetRequests_, other.assetRequests_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1; each record is parsed through AssetRequest.parser and
                // appended, with the list copied first if frozen.
                case 10: {
                  if (!assetRequests_.isModifiable()) {
                    assetRequests_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(assetRequests_);
                  }
                  assetRequests_.add(
                      input.readMessage(AssetRequest.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked with the partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy parser creation.
          if (PARSER == null) {    synchronized (AssetRequestList.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AssetRequestList DEFAULT_INSTANCE;
    static {
      // Frozen template with an empty list.
      DEFAULT_INSTANCE = new AssetRequestList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static AssetRequestList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AssetRequestList> PARSER;

    public static com.google.protobuf.Parser<AssetRequestList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by message and builder.
   */
  public interface AssetRequestListOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<AssetRequest> 
        getAssetRequestsList();
    AssetRequest getAssetRequests(int index);
    int getAssetRequestsCount();
  }
  /**
   * Request record holding a kind number, a string and a repeated list of strings.
   */
  public static final class AssetRequest extends
      com.google.protobuf.GeneratedMessageLite<
          AssetRequest, AssetRequest.Builder> implements
      AssetRequestOrBuilder {
    /**
     * String empty, list shared and empty, kind 0, so an unset request encodes to nothing.
     */
    private AssetRequest() {
      locationId_ = "";
      resourceIds_ = emptyProtobufList();
    }
    /**
     * LOCATION is 0 and is therefore the default and never written; the other four constants are 1
     * to 4.
     */
    public enum ResourceType
        implements com.google.protobuf.Internal.EnumLite {
      LOCATION(0),
      TAG(1),
      FLOOR(2),
      LABEL(3),
      ZONE(4),
      /**
       * Substituted by getResourceType for any stored number outside 0 to 4.
       */
      UNRECOGNIZED(-1),
      ;

      public static final int LOCATION_VALUE = 0;
      public static final int TAG_VALUE = 1;
      public static final int FLOOR_VALUE = 2;
      public static final int LABEL_VALUE = 3;
      public static final int ZONE_VALUE = 4;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static ResourceType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for numbers outside 0 to 4.
       */
      public static ResourceType forNumber(int value) {
        switch (value) {
          case 0: return LOCATION;
          case 1: return TAG;
          case 2: return FLOOR;
          case 3: return LABEL;
          case 4: return ZONE;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<ResourceType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<
          ResourceType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<ResourceType>() {
              public ResourceType findValueByNumber(int number) {
                return ResourceType.forNumber(number);
              }
            };


      private final int value;

      private ResourceType(int value) {
        this.value = value;
      }
    }

    // Presence bits, only combined on merge.
    private int bitField0_;
    public static final int RESOURCE_TYPE_FIELD_NUMBER = 1;
    /**
     * Raw number, so unlisted values read from the wire are kept; a stored 9 writes back as 9.
     */
    private int resourceType_;
    public int getResourceTypeValue() {
      return resourceType_;
    }
    /**
     * Maps unknown stored numbers to UNRECOGNIZED.
     */
    public ResourceType getResourceType() {
      ResourceType result = ResourceType.forNumber(resourceType_);
      return result == null ? ResourceType.UNRECOGNIZED : result;
    }
    /**
     * Accepts any int without checking.
     */
    private void setResourceTypeValue(int value) {
      resourceType_ = value;
    }
    /**
     * Rejects null and stores the constant's number.
     */
    private void setResourceType(ResourceType value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      resourceType_ = value.getNumber();
    }
    /**
     * Back to 0, LOCATION, which is omitted on the wire.
     */
    private void clearResourceType() {
      
      resourceType_ = 0;
    }

    public static final int LOCATION_ID_FIELD_NUMBER = 2;
    /**
     * Field 2, tag 18; kept non-null.
     */
    private java.lang.String locationId_;
    public java.lang.String getLocationId() {
      return locationId_;
    }
    public com.google.protobuf.ByteString
        getLocationIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(locationId_);
    }
    /**
     * Rejects null; empty strings are kept but not written.
     */
    private void setLocationId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      locationId_ = value;
    }
    private void clearLocationId() {
      
      locationId_ = getDefaultInstance().getLocationId();
    }
    /**
     * UTF-8 is checked before decoding.
     */
    private void setLocationIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      locationId_ = value.toStringUtf8();
    }

    public static final int RESOURCE_IDS_FIELD_NUMBER = 3;
    /**
     * Field 3, tag 26, repeated strings; empty entries are still written.
     */
    private com.google.protobuf.Internal.ProtobufList<java.lang.String> resourceIds_;
    public java.util.List<java.lang.String>
        getResourceIdsList() {
      return resourceIds_;
    }
    public int getResourceIdsCount() {
      return resourceIds_.size();
    }
    public java.lang.String getResourceIds(int index) {
      return resourceIds_.get(index);
    }
    /**
     * Encodes the chosen entry on each call.
     */
    public com.google.protobuf.ByteString
        getResourceIdsBytes(int index) {
      return com.google.protobuf.ByteString.copyFromUtf8(
          resourceIds_.get(index));
    }
    /**
     * Copies a shared or frozen list before any write.
     */
    private void ensureResourceIdsIsMutable() {
      if (!resourceIds_.isModifiable()) {
        resourceIds_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(resourceIds_);
       }
    }
    /**
     * Replaces one entry; null is rejected.
     */
    private void setResourceIds(
        int index, java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureResourceIdsIsMutable();
      resourceIds_.set(index, value);
    }
    /**
     * Appends one string; null is rejected.
     */
    private void addResourceIds(
        java.lang.String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureResourceIdsIsMutable();
      resourceIds_.add(value);
    }
    /**
     * Appends all values in iteration order.
     */
    private void addAllResourceIds(
        Iterable<java.lang.String> values) {
      ensureResourceIdsIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, resourceIds_);
    }
    /**
     * Shared empty list replaces the current one.
     */
    private void clearResourceIds() {
      resourceIds_ = emptyProtobufList();
    }
    /**
     * The UTF-8 check runs before the copy, so invalid bytes leave the list unchanged.
     */
    private void addResourceIdsBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      ensureResourceIdsIsMutable();
      resourceIds_.add(value.toStringUtf8());
    }

    /**
     * Writes the kind unless it is LOCATION, the string unless empty, then one tagged record per
     * list entry.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (resourceType_ != ResourceType.LOCATION.getNumber()) {
        output.writeEnum(1, resourceType_);
      }
      if (!locationId_.isEmpty()) {
        output.writeString(2, getLocationId());
      }
      // Strings go out one tagged record each, in list order.
      for (int i = 0; i < resourceIds_.size(); i++) {
        output.writeString(3, resourceIds_.get(i));
      }
    }

    /**
     * Mirrors writeTo's conditions and caches the total.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (resourceType_ != ResourceType.LOCATION.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, resourceType_);
      }
      if (!locationId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getLocationId());
      }
      {
        // For entries "z1" and "z22" the data size is 3 plus 4, so 7, and adding one tag byte each
        // gives 9.
        int dataSize = 0;
        for (int i = 0; i < resourceIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(resourceIds_.get(i));
        }
        size += dataSize;
        // Field 3 takes a one-byte tag per element.
        size += 1 * getResourceIdsList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses through the library with DEFAULT_INSTANCE as template.
     */
    public static AssetRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static AssetRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Length-prefixed read; null at a clean end of stream.
     */
    public static AssetRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AssetRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AssetRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builder seeded from the frozen defaults.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(AssetRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Copies before each write, then delegates.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          AssetRequest, Builder> implements
        AssetRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      public int getResourceTypeValue() {
        return instance.getResourceTypeValue();
      }
      /**
       * Setting 9 makes getResourceType return UNRECOGNIZED while getResourceTypeValue returns 9,
       * and writeTo emits 9.
       */
      public Builder setResourceTypeValue(int value) {
        copyOnWrite();
        instance.setResourceTypeValue(value);
        return this;
      }
      public ResourceType getResourceType() {
        return instance.getResourceType();
      }
      /**
       * Null throws after the copy.
       */
      public Builder setResourceType(ResourceType value) {
        copyOnWrite();
        instance.setResourceType(value);
        return this;
      }
      public Builder clearResourceType() {
        copyOnWrite();
        instance.clearResourceType();
        return this;
      }

      public java.lang.String getLocationId() {
        return instance.getLocationId();
      }
      public com.google.protobuf.ByteString
          getLocationIdBytes() {
        return instance.getLocationIdBytes();
      }
      /**
       * Null throws after the copy.
       */
      public Builder setLocationId(
          java.lang.String value) {
        copyOnWrite();
        instance.setLocationId(value);
        return this;
      }
      public Builder clearLocationId() {
        copyOnWrite();
        instance.clearLocationId();
        return this;
      }
      public Builder setLocationIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setLocationIdBytes(value);
        return this;
      }

      /**
       * Unmodifiable wrapper over the current list.
       */
      public java.util.List<java.lang.String>
          getResourceIdsList() {
        return java.util.Collections.unmodifiableList(
            instance.getResourceIdsList());
      }
      public int getResourceIdsCount() {
        return instance.getResourceIdsCount();
      }
      public java.lang.String getResourceIds(int index) {
        return instance.getResourceIds(index);
      }
      public com.google.protobuf.ByteString
          getResourceIdsBytes(int index) {
        return instance.getResourceIdsBytes(index);
      }
      /**
       * Replaces one entry by position.
       */
      public Builder setResourceIds(
          int index, java.lang.String value) {
        copyOnWrite();
        instance.setResourceIds(index, value);
        return this;
      }
      /**
       * Appends one string.
       */
      public Builder addResourceIds(
          java.lang.String value) {
        copyOnWrite();
        instance.addResourceIds(value);
        return this;
      }
      public Builder addAllResourceIds(
          Iterable<java.lang.String> values) {
        copyOnWrite();
        instance.addAllResourceIds(values);
        return this;
      }
      public Builder clearResourceIds() {
        copyOnWrite();
        instance.clearResourceIds();
        return this;
      }
      /**
       * Invalid UTF-8 throws and adds nothing.
       */
      public Builder addResourceIdsBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.addResourceIdsBytes(value);
        return this;
      }
    }
    /**
     * Same dispatch as above for kind, string and list.
     */
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AssetRequest();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // Freezes the string list; the scalar fields change only through the builder's copy.
        case MAKE_IMMUTABLE: {
          resourceIds_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        // Under merging, a non-default kind or non-empty string from the other message replaces
        // this one's, and the list is appended.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          AssetRequest other = (AssetRequest) arg1;
          resourceType_ = visitor.visitInt(resourceType_ != 0, resourceType_,
              other.resourceType_ != 0, other.resourceType_);
          locationId_ = visitor.visitString(!locationId_.isEmpty(), locationId_,
              !other.locationId_.isEmpty(), other.locationId_);
          resourceIds_= visitor.visitList(resourceIds_, other.resourceIds_);
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input = 
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry = 
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint; stored unchecked.
                case 8: {
                  int rawValue = input.readEnum();

                  resourceType_ = rawValue;
                  break;
                }
                // Tag 18 is field 2 as a UTF-8 string.
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  locationId_ = s;
                  break;
                }
                // Tag 26 is field 3; the string is decoded before the list is copied and appended.
                case 26: {
                  java.lang.String s = input.readStringRequireUtf8();

                  if (!resourceIds_.isModifiable()) {
                    resourceIds_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(resourceIds_);
                  }
                  resourceIds_.add(s);
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Wrapped unchecked with the partial message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Also reached by falling out of MERGE_FROM_STREAM.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy parser creation.
          if (PARSER == null) {    synchronized (AssetRequest.class) {
              if (PARSER == null) {
                PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final AssetRequest DEFAULT_INSTANCE;
    static {
      // Frozen template: LOCATION, empty string, empty list.
      DEFAULT_INSTANCE = new AssetRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static AssetRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AssetRequest> PARSER;

    public static com.google.protobuf.Parser<AssetRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by message and builder.
   */
  public interface AssetRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    int getResourceTypeValue();
    AssetRequest.ResourceType getResourceType();

    java.lang.String getLocationId();
    com.google.protobuf.ByteString
        getLocationIdBytes();

    java.util.List<java.lang.String>
        getResourceIdsList();
    int getResourceIdsCount();
    java.lang.String getResourceIds(int index);
    com.google.protobuf.ByteString
        getResourceIdsBytes(int index);
  }
}
