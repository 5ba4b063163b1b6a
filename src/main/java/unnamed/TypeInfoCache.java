/*
 * Cache, shared through INSTANCE, that holds one ProtoSchema per message class. On a miss it asks
 * the schema factory's provider for the class's MessageInfo and builds a schema along one of two
 * paths chosen by that info's flags. The result is published with putIfAbsent, so concurrent
 * misses settle on one stored instance.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzifm;
import com.google.android.gms.internal.ads.zzigw;

import java.util.concurrent.ConcurrentHashMap;

public final class TypeInfoCache {
   public static final TypeInfoCache INSTANCE = new TypeInfoCache();
   public final ConcurrentHashMap schemaCache = new ConcurrentHashMap();
   public final SchemaFactory schemaFactory = new SchemaFactory(0);

   public final ProtoSchema getSerializerFor(Class messageType) {
      ConcurrentHashMap cache = this.schemaCache;
      Object cached = cache.get(messageType);
      if (cached == null) {
         SchemaFactory factory = this.schemaFactory;
         SchemaHelper defaultHelper = SchemaHelpers.defaultHelper;
         com.google.android.gms.internal.ads.u0 access = com.google.android.gms.internal.ads.t0.a;
         if (!zzifm.class.isAssignableFrom(messageType)) {
            int runtimeMarker = ProtoRuntime.marker;
         }

         int runtimeMarker = ProtoRuntime.marker;
         MessageInfo info = ((MessageInfoProvider)factory.provider).messageInfoFor(messageType);
         ProtoSchema schema;
         // When flag bit 2 is set, the schema is built from the default message. Otherwise it is
         // built from the full message info.
         if ((info.flags & 2) == 2) {
            com.google.android.gms.internal.ads.u0 fieldAccess = com.google.android.gms.internal.ads.t0.a;
            zzigw defaultMessage = info.defaultMessage;
            schema = new com.google.android.gms.internal.ads.r0(fieldAccess, defaultMessage);
         } else {
            int instanceMarker = InstanceSchemaHolder.marker;
            int listMarker = ListSchemaHolder.marker;
            com.google.android.gms.internal.ads.u0 fieldAccess = com.google.android.gms.internal.ads.t0.a;
            // A kind() of 2 gives a null helper; any other value, such as 1, passes the default
            // helper.
            SchemaHelper helper = info.kind() - 1 == 1 ? null : defaultHelper;
            int mapMarker = MapSchemaHolder.marker;
            schema = com.google.android.gms.internal.ads.q0.y(info, fieldAccess, helper);
         }

         // If another thread stored a schema first, that one is returned and this one is dropped.
         ProtoSchema existing = (ProtoSchema)cache.putIfAbsent(messageType, schema);
         if (existing != null) {
            return existing;
         }

         return schema;
      } else {
         return (ProtoSchema)cached;
      }
   }
}
