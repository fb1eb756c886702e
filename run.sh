#!/bin/sh
# Launch the RCP app in plain Equinox from target/bundles (run `mvn package` first).
# config.ini lists every bundle relative to the framework jar's folder (osgi.syspath).
set -e
cd "$(dirname "$0")/target"
mkdir -p config
{
  echo "eclipse.application=BatteryEstimator.application"
  echo "osgi.bundles.defaultStartLevel=4"
  printf 'osgi.bundles=reference:file:%s/classes/@start' "$PWD"   # the plug-in itself: a directory bundle
  for f in bundles/*.jar bundles/*_*/; do
    n=$(basename "$f")
    case "$n" in
      org.eclipse.osgi-*) continue ;;                              # the framework itself
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s="@2:start" ;;
      org.eclipse.core.runtime-*) s="@start" ;;
      *) s="" ;;
    esac
    printf ',\\\n  reference:file:%s%s' "$n" "$s"
  done
  echo
} > config/config.ini
exec java -Dosgi.noShutdown=false -jar bundles/org.eclipse.osgi-*.jar -configuration "$PWD/config" -data "$PWD/workspace" \
     -consoleLog -clean -clearPersistedState "$@"
