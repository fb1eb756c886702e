#!/bin/sh
# Launch the RCP app in Equinox from target/bundles (run `mvn package` first).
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
      org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; # the framework and its launcher
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s="@2:start" ;;
      org.eclipse.core.runtime-*) s="@start" ;;
      *) s="" ;;
    esac
    printf ',\\\n  reference:file:%s%s' "$n" "$s"
  done
  echo
} > config/config.ini
# The launcher, unlike the framework's own main, shuts the framework down and exits when the
# application ends.
framework=$(ls bundles/org.eclipse.osgi-*.jar)
exec java -Dosgi.framework="file:$PWD/$framework" -jar bundles/org.eclipse.equinox.launcher-*.jar \
     -install "file:$PWD/bundles/" -configuration "file:$PWD/config/" -data "$PWD/workspace" \
     -nosplash -consoleLog -clean -clearPersistedState "$@"
