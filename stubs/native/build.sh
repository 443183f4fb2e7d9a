#!/bin/sh
# Builds the native stand-ins (see stubs/native/*.c) into the folder given as $1.
set -e
out="$1"
dir="$(dirname "$0")"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for f in "$dir"/*.c; do
  [ -e "$f" ] || continue
  name="$(basename "$f" .c)"
  libs=""
  [ "$name" = speex ] && libs="-lspeex"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$f" $libs
done
