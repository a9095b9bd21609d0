#!/bin/sh
# Builds the stand-in of the native component framework library (cfwrapper.c) with gcc.
# Usage: build.sh <output folder> <JDK home>
mkdir -p "$1" && gcc -shared -fPIC -O2 -I"$2/include" -I"$2/include/linux" -o "$1/libcfwrapper.so" "$(dirname "$0")/cfwrapper.c"
